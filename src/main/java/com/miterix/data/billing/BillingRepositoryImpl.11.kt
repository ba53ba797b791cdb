package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.miterix.data.billing.model.temp.req.TempIdCardAddDepositReq
import com.miterix.data.billing.model.temp.req.TempIdCardDecreaseDepositReq
import com.miterix.data.billing.model.temp.req.TempIdCardToConsumeModeReq
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.billing.model.temp.TempCardReduceDepositReq
import com.miterix.domain.billing.model.temp.TempCardTransformConsumeModeReq
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.shared.utils.md5Hex

class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository,
) : BillingRepository {
    /**
     * 发送 临时卡转消费模式
     */
    override suspend fun transformTempCardToConsumeMode(req: TempCardTransformConsumeModeReq): Result<BaseRsp<String>> {
        val tempIdCardToConsumeMode = TempIdCardToConsumeModeReq(
            idCardId32 = req.cardId.md5Hex(),
            fixedId = req.fixedId,
            feeType = req.feeType,
        )
        val postReq = buildPostReq(32869L, tempIdCardToConsumeMode)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return response.fold(onSuccess = {
            if (it.isNullOrBlank()) {
                Result.failure(BillingError.ProtocolParseError("[transformTempCardToConsumeMode] empty billing body"))
            } else {
                // Error codes that are not treated as server errors
                val ignoreErrCodes = emptyList<Long>()
                // Fall back to the raw body when it cannot be decrypted
                val body = try {
                    EncryptHelper.auditRealNameDecrypt(it, transport.getVendor())
                } catch (e: Exception) {
                    it
                }
                try {
                    try {
                        val data = globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type)
                        val errcode = data.head.errcode
                        if (errcode != 0L && !ignoreErrCodes.contains(errcode)) {
                            return Result.failure(BillingError.ServerError(errcode, data.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    Result.success(globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (throwable: Exception) {
                    ALog.i("转换失败:${throwable.message}")
                    Result.failure(
                        BillingError.ProtocolParseError(
                            "[transformTempCardToConsumeMode] parse error: ${throwable.message}",
                            throwable,
                        ),
                    )
                }
            }
        }, onFailure = {
            mapFailure(it)
        })
    }

    /**
     * 发送 临时卡加钱
     */
    override suspend fun tempCardAddDeposit(req: TempCardAddDepositReq): Result<BaseRsp<String>> {
        val tempIdCardAddDeposit = TempIdCardAddDepositReq(
            idCardId32 = "-${req.cardId.md5Hex()}",
            totalFee = req.amount,
            orderCode = req.orderId,
            mid = req.payFrom,
            memo = req.memo,
        )
        val postReq = buildPostReq(32871L, tempIdCardAddDeposit)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return response.fold(onSuccess = {
            if (it.isNullOrBlank()) {
                Result.failure(BillingError.ProtocolParseError("[tempCardAddDeposit] empty billing body"))
            } else {
                // Error codes that are not treated as server errors
                val ignoreErrCodes = emptyList<Long>()
                // Fall back to the raw body when it cannot be decrypted
                val body = try {
                    EncryptHelper.auditRealNameDecrypt(it, transport.getVendor())
                } catch (e: Exception) {
                    it
                }
                try {
                    try {
                        val data = globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type)
                        val errcode = data.head.errcode
                        if (errcode != 0L && !ignoreErrCodes.contains(errcode)) {
                            return Result.failure(BillingError.ServerError(errcode, data.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    Result.success(globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (throwable: Exception) {
                    ALog.i("转换失败:${throwable.message}")
                    Result.failure(
                        BillingError.ProtocolParseError(
                            "[tempCardAddDeposit] parse error: ${throwable.message}",
                            throwable,
                        ),
                    )
                }
            }
        }, onFailure = {
            mapFailure(it)
        })
    }

    /**
     * 发送 临时卡减钱
     */
    override suspend fun tempCardReduceDeposit(req: TempCardReduceDepositReq): Result<BaseRsp<String>> {
        val reduceDepositReq = TempIdCardDecreaseDepositReq(
            idCardId32 = req.cardId,
            totalFee = req.amount,
            orderCode = req.orderId,
            mid = req.payFrom,
            memo = req.memo,
        )
        val postReq = buildPostReq(32872L, reduceDepositReq)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return response.fold(onSuccess = {
            if (it.isNullOrBlank()) {
                Result.failure(BillingError.ProtocolParseError("[tempCardReduceDeposit] empty billing body"))
            } else {
                // Error codes that are not treated as server errors
                val ignoreErrCodes = emptyList<Long>()
                // Fall back to the raw body when it cannot be decrypted
                val body = try {
                    EncryptHelper.auditRealNameDecrypt(it, transport.getVendor())
                } catch (e: Exception) {
                    it
                }
                try {
                    try {
                        val data = globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type)
                        val errcode = data.head.errcode
                        if (errcode != 0L && !ignoreErrCodes.contains(errcode)) {
                            return Result.failure(BillingError.ServerError(errcode, data.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                    }
                    Result.success(globalGson.fromJson<BaseRsp<String>>(body, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (throwable: Exception) {
                    ALog.i("转换失败:${throwable.message}")
                    Result.failure(
                        BillingError.ProtocolParseError(
                            "[tempCardReduceDeposit] parse error: ${throwable.message}",
                            throwable,
                        ),
                    )
                }
            }
        }, onFailure = {
            mapFailure(it)
        })
    }

}
