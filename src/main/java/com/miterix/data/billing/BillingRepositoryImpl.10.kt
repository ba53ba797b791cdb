package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.miterix.data.billing.model.temp.req.TempIdCardActivateReq
import com.miterix.data.billing.model.temp.req.TempIdCardCancelActiveReq
import com.miterix.data.billing.model.temp.req.TempIdCardDownReq
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.temp.TempCardActivateReq
import com.miterix.domain.billing.model.temp.TempCardDeactivateReq
import com.miterix.domain.billing.model.temp.TempCardOfflineReq
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.shared.utils.md5Hex
import com.miterix.shared.utils.takeMaxBytesAsString

/**
 * Billing repository: the temporary card calls activate, deactivate and take offline
 * a card, each posting a request through the audit transport and parsing the reply.
 */
class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository,
) : BillingRepository {

    override suspend fun activateTempCard(req: TempCardActivateReq): Result<BaseRsp<String>> {
        // 构建出网请求体
        val serverReq = TempIdCardActivateReq(
            userName = req.userName.takeMaxBytesAsString(30),
            idCard = req.idCard,
            idType = req.idType,
            phoneNumber = req.phoneNumber,
            depositFee = req.depositFee,
            activeComputer = req.activeComputer,
            areaDesc = req.areaDesc,
            fixedId = req.fixedId,
            comType = req.comType,
            payType = req.payType,
            feeType = req.feeType,
            cardInputType = req.cardInputType,
            confirmType = req.confirmType,
            idPhoto = req.idPhoto,
            realPhoto = req.realPhoto,
            nation = req.nation,
            useShunwangPay = req.useShunwangPay
        )
        val postReq = buildPostReq(
            msgId = 32865L,
            payload = serverReq
        )
        val postResult = try {
            transport.postBillingCommonRequest(
                req = postReq,
                activityInfo = req,
            )
        } catch (e: Exception) {
            return mapFailure(e)
        }.onFailure { return mapFailure(it) }

        var rspString = postResult.getOrThrow()
        return if (!rspString.isNullOrBlank()) {
            // 解密失败时沿用原始响应
            try {
                rspString = EncryptHelper.auditRealNameDecrypt(rspString, transport.getVendor())
            } catch (_: Exception) {
            }
            // 视为成功的非零错误码
            val allowedErrorCodes = emptyList<Long>()
            try {
                try {
                    val parseRsp: BaseRsp<*> =
                        globalGson.fromJson(
                            rspString,
                            object : TypeToken<BaseRsp<*>>() {}.type
                        )
                    if (parseRsp.head.errcode != 0L && !allowedErrorCodes.contains(parseRsp.head.errcode)) {
                        return Result.failure(
                            BillingError.ServerError(parseRsp.head.errcode, parseRsp.head.errmsg)
                        )
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val parseRsp = globalGson.fromJson<BaseRsp<String>>(
                    rspString,
                    object : TypeToken<BaseRsp<String>>() {}.type
                )
                Result.success(parseRsp)
            } catch (e: Exception) {
                ALog.i("转换失败:${e.message}")
                Result.failure(
                    BillingError.ProtocolParseError(
                        "[activateTempCard] parse error: ${e.message}",
                        cause = e
                    )
                )
            }
        } else {
            Result.failure(BillingError.ProtocolParseError("[activateTempCard] empty billing body"))
        }
    }

    override suspend fun deactivateTempCard(req: TempCardDeactivateReq): Result<BaseRsp<String>> {

        val temp = req.cardId.md5Hex()
        // 构建出网请求体
        val serverReq = TempIdCardCancelActiveReq(
            cardId = "-$temp",
        )
        ALog.i("取消激活卡号: ${req.cardId}")
        val postReq = buildPostReq(
            msgId = 32866L,
            payload = serverReq
        )
        val postResult = try {
            transport.postBillingCommonRequest(
                req = postReq,
                activityInfo = req,
            )
        } catch (e: Exception) {
            return mapFailure(e)
        }.onFailure { return mapFailure(it) }

        var rspString = postResult.getOrThrow()
        return if (!rspString.isNullOrBlank()) {
            // 解密失败时沿用原始响应
            try {
                rspString = EncryptHelper.auditRealNameDecrypt(rspString, transport.getVendor())
            } catch (_: Exception) {
            }
            // 视为成功的非零错误码
            val allowedErrorCodes = emptyList<Long>()
            try {
                try {
                    val parseRsp: BaseRsp<*> =
                        globalGson.fromJson(
                            rspString,
                            object : TypeToken<BaseRsp<*>>() {}.type
                        )
                    if (parseRsp.head.errcode != 0L && !allowedErrorCodes.contains(parseRsp.head.errcode)) {
                        return Result.failure(
                            BillingError.ServerError(parseRsp.head.errcode, parseRsp.head.errmsg)
                        )
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val parseRsp = globalGson.fromJson<BaseRsp<String>>(
                    rspString,
                    object : TypeToken<BaseRsp<String>>() {}.type
                )
                Result.success(parseRsp)
            } catch (e: Exception) {
                ALog.i("转换失败:${e.message}")
                Result.failure(
                    BillingError.ProtocolParseError(
                        "[deactivateTempCard] parse error: ${e.message}",
                        cause = e
                    )
                )
            }
        } else {
            Result.failure(BillingError.ProtocolParseError("[deactivateTempCard] empty billing body"))
        }
    }

    override suspend fun tempCardOffline(req: TempCardOfflineReq): Result<BaseRsp<String>> {

        val temp = req.cardId.md5Hex()
        // 构建出网请求体
        val serverReq = TempIdCardDownReq(
            cardId = "-$temp",
        )
        ALog.i("下机卡号: ${req.cardId}")
        val postReq = buildPostReq(
            msgId = 32868L,
            payload = serverReq
        )
        val postResult = try {
            transport.postBillingCommonRequest(
                req = postReq,
                activityInfo = req,
            )
        } catch (e: Exception) {
            return mapFailure(e)
        }.onFailure { return mapFailure(it) }

        var rspString = postResult.getOrThrow()
        return if (!rspString.isNullOrBlank()) {
            // 解密失败时沿用原始响应
            try {
                rspString = EncryptHelper.auditRealNameDecrypt(rspString, transport.getVendor())
            } catch (_: Exception) {
            }
            // 视为成功的非零错误码
            val allowedErrorCodes = emptyList<Long>()
            try {
                try {
                    val parseRsp: BaseRsp<*> =
                        globalGson.fromJson(
                            rspString,
                            object : TypeToken<BaseRsp<*>>() {}.type
                        )
                    if (parseRsp.head.errcode != 0L && !allowedErrorCodes.contains(parseRsp.head.errcode)) {
                        return Result.failure(
                            BillingError.ServerError(parseRsp.head.errcode, parseRsp.head.errmsg)
                        )
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val parseRsp = globalGson.fromJson<BaseRsp<String>>(
                    rspString,
                    object : TypeToken<BaseRsp<String>>() {}.type
                )
                Result.success(parseRsp)
            } catch (e: Exception) {
                ALog.i("转换失败:${e.message}")
                Result.failure(
                    BillingError.ProtocolParseError(
                        "[tempCardOffline] parse error: ${e.message}",
                        cause = e
                    )
                )
            }
        } else {
            Result.failure(BillingError.ProtocolParseError("[tempCardOffline] empty billing body"))
        }
    }
}
