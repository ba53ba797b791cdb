package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.miterix.data.billing.model.member.req.MemberDecreaseBalanceReq
import com.miterix.data.billing.model.member.req.MemberDownReq
import com.miterix.data.billing.model.member.req.MemberToConsumeModeReq
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.member.MemberDeductBalanceReq
import com.miterix.domain.billing.model.member.MemberOfflineReq
import com.miterix.domain.billing.model.member.MemberTransformConsumeModeReq
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.shared.utils.md5Hex

class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository
) : BillingRepository {
    override suspend fun transformMemberToConsumeMode(req: MemberTransformConsumeModeReq): Result<BaseRsp<String>> {
        val consumeModeReq = MemberToConsumeModeReq(
            cardId = req.cardId.md5Hex(),
            fixedId = req.fixedId,
            feeType = req.feeType
        )
        val postReq = buildPostReq(32840L, consumeModeReq)
        val result = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (throwable: Exception) {
            return mapFailure(throwable)
        }
        result.onSuccess {
            if (!it.isNullOrBlank()) {
                var raw = it
                try {
                    raw = EncryptHelper.auditRealNameDecrypt(it, transport.vendor)
                } catch (_: Exception) {
                }

                val errExceptionList = listOf<Long>()
                try {
                    // The head check is optional: a body without the BaseRsp shape is converted directly
                    try {
                        val type = object : TypeToken<BaseRsp<String>?>() {}.type
                        val baseRsp: BaseRsp<String> = globalGson.fromJson(raw, type)
                        if (baseRsp.head.errcode != 0L && !errExceptionList.contains(baseRsp.head.errcode)) {
                            return Result.failure(
                                BillingError.ServerError(
                                    baseRsp.head.errcode, baseRsp.head.errmsg
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    val type = object : TypeToken<BaseRsp<String>?>() {}.type
                    val rsp = globalGson.fromJson<BaseRsp<String>>(raw, type)
                    return Result.success(rsp)
                } catch (e2: Exception) {
                    ALog.i("转换失败:${e2.message}")
                    return Result.failure(
                        BillingError.ProtocolParseError(
                            "[transformMemberToConsumeMode] parse error: ${e2.message}",
                            e2
                        )
                    )
                }
            } else {
                return Result.failure(
                    BillingError.ProtocolParseError(
                        message = "[transformMemberToConsumeMode] empty billing body"
                    )
                )
            }
        }
        return mapFailure(result.exceptionOrNull()!!)
    }

    override suspend fun memberOffline(req: MemberOfflineReq): Result<BaseRsp<String>> {
        val memberCardId = req.cardId.md5Hex()
        val memberDownReq = MemberDownReq(
            cardId = memberCardId,
            payType = req.payType,
            balance = req.cardRemain,
            fee = req.consumeFee,
            uptime = req.upDuration,
            timeUp = req.upTimestamp,
            timeDown = req.downTimestamp,
            memo = req.memo
        )
        ALog.i("下机卡号: ${req.cardId}")
        val postReq = buildPostReq(32839L, memberDownReq)
        val result = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (throwable: Exception) {
            return mapFailure(throwable)
        }
        result.onSuccess {
            if (!it.isNullOrBlank()) {
                var raw = it
                try {
                    raw = EncryptHelper.auditRealNameDecrypt(it, transport.vendor)
                } catch (_: Exception) {
                }
                val errExceptionList = listOf<Long>()
                try {
                    // The head check is optional: a body without the BaseRsp shape is converted directly
                    try {
                        val type = object : TypeToken<BaseRsp<String>?>() {}.type
                        val baseRsp: BaseRsp<String> = globalGson.fromJson(raw, type)
                        if (baseRsp.head.errcode != 0L && !errExceptionList.contains(baseRsp.head.errcode)) {
                            return Result.failure(
                                BillingError.ServerError(
                                    baseRsp.head.errcode, baseRsp.head.errmsg
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    val type = object : TypeToken<BaseRsp<String>?>() {}.type
                    val rsp = globalGson.fromJson<BaseRsp<String>>(raw, type)
                    return Result.success(rsp)
                } catch (e2: Exception) {
                    ALog.i("转换失败:${e2.message}")
                    return Result.failure(
                        BillingError.ProtocolParseError(
                            "[memberOffline] parse error: ${e2.message}", e2
                        )
                    )
                }
            } else {
                return Result.failure(
                    BillingError.ProtocolParseError(
                        message = "[memberOffline] empty billing body"
                    )
                )
            }
        }
        return mapFailure(result.exceptionOrNull()!!)
    }

    override suspend fun memberDeductBalance(req: MemberDeductBalanceReq): Result<BaseRsp<String>> {
        val decreaseBalanceReq = MemberDecreaseBalanceReq(
            cardId = req.cardId,
            principal = req.principal,
            reward = req.reward,
            orderId = req.orderId,
            payFrom = req.payFrom,
            memo = req.memo
        )
        val postReq = buildPostReq(32844L, decreaseBalanceReq)
        val result = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (throwable: Exception) {
            return mapFailure(throwable)
        }
        result.onSuccess {
            if (!it.isNullOrBlank()) {
                var raw = it
                try {
                    raw = EncryptHelper.auditRealNameDecrypt(it, transport.vendor)
                } catch (_: Exception) {
                }

                val errExceptionList = listOf<Long>()

                try {
                    // The head check is optional: a body without the BaseRsp shape is converted directly
                    try {
                        val type = object : TypeToken<BaseRsp<String>?>() {}.type
                        val baseRsp: BaseRsp<String> = globalGson.fromJson(raw, type)
                        if (baseRsp.head.errcode != 0L && !errExceptionList.contains(baseRsp.head.errcode)) {
                            return Result.failure(
                                BillingError.ServerError(
                                    baseRsp.head.errcode, baseRsp.head.errmsg
                                )
                            )
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    val type = object : TypeToken<BaseRsp<String>?>() {}.type
                    val rsp = globalGson.fromJson<BaseRsp<String>>(raw, type)
                    return Result.success(rsp)
                } catch (e2: Exception) {
                    ALog.i("转换失败:${e2.message}")
                    return Result.failure(
                        BillingError.ProtocolParseError(
                            "[memberDeductBalance] parse error: ${e2.message}", e2
                        )
                    )
                }
            } else {
                return Result.failure(
                    BillingError.ProtocolParseError(
                        message = "[memberDeductBalance] empty billing body"
                    )
                )
            }
        }
        return mapFailure(result.exceptionOrNull()!!)
    }
}
