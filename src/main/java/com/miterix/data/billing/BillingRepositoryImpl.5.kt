package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.miterix.data.billing.model.query.req.QueryDownMachineInfoReq
import com.miterix.data.billing.model.query.req.QueryShiftInfoReq
import com.miterix.data.billing.model.query.rsp.DownMachineInfoBody
import com.miterix.data.billing.model.query.rsp.ShiftInfoBody
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.query.OfflineQueryReq
import com.miterix.domain.billing.model.query.OfflineSessionInfo
import com.miterix.domain.billing.model.query.ShiftInfo
import com.miterix.domain.billing.model.query.ShiftQueryReq
import com.miterix.domain.billing.repository.BillingRepository

class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository,
) : BillingRepository {

    override suspend fun queryOfflineInfo(req: OfflineQueryReq): Result<OfflineSessionInfo> {
        val queryReq = QueryDownMachineInfoReq(
            field_value = req.fieldValue,
            field_type = req.fieldType
        )
        val postReq = buildPostReq(32777L, queryReq as Any)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return response.fold(
            onSuccess = { rawValue ->
                val customTransKeys = emptyList<Long>()
                val parsed: Result<BaseRsp<DownMachineInfoBody>> = if (!rawValue.isNullOrBlank()) {
                    var raw: String = rawValue
                    try {
                        raw = EncryptHelper.auditRealNameDecrypt(raw, transport.vendor)
                    } catch (e: Exception) {
                        // A reply that fails to decrypt is parsed as it is
                    }
                    try {
                        // The head is checked for a server error before the typed body is parsed
                        val serverError = try {
                            val rsp: BaseRsp<Any> = globalGson.fromJson(raw, object : TypeToken<BaseRsp<Any>>() {}.type)
                            if (rsp.head.errcode != 0L && !customTransKeys.contains(rsp.head.errcode)) {
                                Result.failure<BaseRsp<DownMachineInfoBody>>(
                                    BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg)
                                )
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            ALog.i("\u5f53\u524d\u6570\u636e\u4e0d\u5b58\u5728 BaseRsp \u7ed3\u6784\uff0c\u76f4\u63a5\u8fdb\u884c\u8f6c\u6362")
                            null
                        }
                        serverError ?: Result.success(
                            globalGson.fromJson<BaseRsp<DownMachineInfoBody>>(
                                raw,
                                object : TypeToken<BaseRsp<DownMachineInfoBody>>() {}.type
                            )
                        )
                    } catch (e: Exception) {
                        ALog.i("\u8f6c\u6362\u5931\u8d25:" + e.message)
                        Result.failure(BillingError.ProtocolParseError("[queryOfflineInfo] parse error: " + e.message, e))
                    }
                } else {
                    Result.failure(BillingError.ProtocolParseError("[queryOfflineInfo] empty billing body"))
                }
                parsed.map { value ->
                    val body = value.body
                    with(body) {
                        OfflineSessionInfo(
                            accountName = this?.computer_name,
                            memberLevel = this?.member_level,
                            idCard = this?.id_card,
                            idType = this?.id_type,
                            payType = this?.pay_type,
                            activeMoney = this?.card_remain,
                            consumeTime = this?.principal_fee,
                            consumeMoney = this?.consume_fee,
                            upDuration = this?.up_duration,
                            upTimestamp = this?.up_timestamp,
                            downTimestamp = this?.down_timestamp,
                            upTime = this?.up_time,
                            downTime = this?.down_time,
                            guid = this?.guid,
                            remainFee = this?.remain_fee,
                            depositFee = this?.deposit_fee,
                            areaDesc = this?.area_desc,
                        )
                    }
                }
            },
            onFailure = { mapFailure(it) }
        )
    }

    override suspend fun queryShiftInfo(req: ShiftQueryReq): Result<ShiftInfo> {
        val queryReq = QueryShiftInfoReq(
            guid = req.shiftGuid
        )
        val postReq = buildPostReq(32780L, queryReq as Any)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return response.fold(
            onSuccess = { rawValue ->
                val customTransKeys = emptyList<Long>()
                val parsed: Result<BaseRsp<ShiftInfoBody>> = if (!rawValue.isNullOrBlank()) {
                    var raw: String = rawValue
                    try {
                        raw = EncryptHelper.auditRealNameDecrypt(raw, transport.vendor)
                    } catch (e: Exception) {
                        // A reply that fails to decrypt is parsed as it is
                    }
                    try {
                        // The head is checked for a server error before the typed body is parsed
                        val serverError = try {
                            val rsp: BaseRsp<Any> = globalGson.fromJson(raw, object : TypeToken<BaseRsp<Any>>() {}.type)
                            if (rsp.head.errcode != 0L && !customTransKeys.contains(rsp.head.errcode)) {
                                Result.failure<BaseRsp<ShiftInfoBody>>(
                                    BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg)
                                )
                            } else {
                                null
                            }
                        } catch (e: Exception) {
                            ALog.i("\u5f53\u524d\u6570\u636e\u4e0d\u5b58\u5728 BaseRsp \u7ed3\u6784\uff0c\u76f4\u63a5\u8fdb\u884c\u8f6c\u6362")
                            null
                        }
                        serverError ?: Result.success(
                            globalGson.fromJson<BaseRsp<ShiftInfoBody>>(
                                raw,
                                object : TypeToken<BaseRsp<ShiftInfoBody>>() {}.type
                            )
                        )
                    } catch (e: Exception) {
                        ALog.i("\u8f6c\u6362\u5931\u8d25:" + e.message)
                        Result.failure(BillingError.ProtocolParseError("[queryShiftInfo] parse error: " + e.message, e))
                    }
                } else {
                    Result.failure(BillingError.ProtocolParseError("[queryShiftInfo] empty billing body"))
                }
                parsed.map { value ->
                    val body = value.body
                    with(body) {
                        ShiftInfo(
                            shouldIncome = this?.should_handed,
                            actualIncome = this?.actual_handed,
                            lastIncome = this?.last_remain,
                            thisIncome = this?.this_remain,
                            memCardIncome = this?.memcard_income,
                            tmpCardIncome = this?.tmpcard_income,
                            otherFee = this?.other_fee,
                            debtFee = this?.debt_fee,
                            retFee = this?.ret_fee,
                            thirdAmount = this?.third_amount,
                            thirdReward = this?.third_reward,
                            consoleId = this?.console_id,
                            operatorName = this?.operator_name
                        )
                    }
                }
            },
            onFailure = { mapFailure(it) }
        )
    }
}
