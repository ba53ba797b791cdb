package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.miterix.data.billing.model.member.req.ActivateMemberReq
import com.miterix.data.billing.model.member.req.CancelActivateMemberReq
import com.miterix.data.billing.model.member.req.MemberAddBalanceReq
import com.miterix.data.billing.model.member.rsp.MemberAddBalanceBody
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.member.MemberActivateReq
import com.miterix.domain.billing.model.member.MemberDeactivateReq
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.member.MemberRechargeResult
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.shared.utils.md5Hex
import com.miterix.shared.utils.takeMaxBytesAsString

class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository
) : BillingRepository {

    // region Member
    override suspend fun rechargeMember(req: MemberRechargeReq): Result<MemberRechargeResult> {
        // 一卡通卡号是明文，计费接口调用需要md5
        val cardId = req.cardId.md5Hex()
        val body = MemberAddBalanceReq(
            card_id = cardId,
            order_id = req.orderId,
            pay_from = req.payFrom,
            balance_desc = req.memo,
            amount = req.amount,
            reward = req.reward,
            allow_reward = req.allowReward,
        )
        val postBillingReq = buildPostReq(32842L, body)
        // 发请求
        val bodyResult = try {
            transport.postBillingCommonRequest(postBillingReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // 处理响应
        bodyResult.onFailure { e -> return mapFailure(e) }
        val responseBody = bodyResult.getOrThrow()
        // 非 0 但仍视为成功的错误码
        val allowedErrorCodes = emptyList<Long>()
        if (!responseBody.isNullOrBlank()) {
            val cleanedBody = try {
                EncryptHelper.auditRealNameDecrypt(responseBody, transport.vendor)
            } catch (ignored: Exception) {
                responseBody
            }
            var baseRsp: BaseRsp<MemberAddBalanceBody>? = null
            var throwable: Exception? = null
            try {
                val baseRspCheck = globalGson.fromJson<BaseRsp<Any>>(cleanedBody, object : TypeToken<BaseRsp<Any>>() {}.type)
                if (baseRspCheck.head.errcode != 0L && !allowedErrorCodes.contains(baseRspCheck.head.errcode)) {
                    return Result.failure(
                        BillingError.ServerError(
                            code = baseRspCheck.head.errcode,
                            errmsg = baseRspCheck.head.errmsg
                        )
                    )
                }
            }catch (e: Exception) {
                try {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }catch (e: Exception) {
                    throwable = e
                }
            }
            if (throwable == null) {
                try {
                    baseRsp = globalGson.fromJson(cleanedBody, object : TypeToken<BaseRsp<MemberAddBalanceBody>>() {}.type)
                } catch (e: Exception) {
                    throwable = e
                }
            }
            return if (baseRsp != null) {
                val memberData = baseRsp.body
                Result.success(
                    MemberRechargeResult(
                        principal_var = memberData?.principal_var,
                        reward_var = memberData?.reward_var,
                        installment_amount = memberData?.installment_amount,
                        installment_month = memberData?.installment_month_,
                        order_id = memberData?.order_id,
                    )
                )
            } else {
                ALog.i("转换失败:${throwable!!.message}")
                Result.failure(
                    BillingError.ProtocolParseError("[rechargeMember] parse error: ${throwable!!.message}", throwable!!)
                )
            }
        } else {
            return Result.failure(
                BillingError.ProtocolParseError("[rechargeMember] empty billing body")
            )
        }
    }

    override suspend fun activateMember(req: MemberActivateReq): Result<BaseRsp<String>> {
        val serviceBody = ActivateMemberReq(
            active_computer = req.activeComputer,
            area_desc = req.areaDesc,
            fixed_id = req.fixedId,
            deposit_fee = req.depositFee,
            com_type = req.comType,
            pay_type = req.payType,
            fee_type = req.feeType,
            card_input_type = req.cardInputType,
            confirm_type = req.confirmType,
            id_photo = req.idPhoto,
            real_photo = req.realPhoto,
            // 字段长度限制
            user_name = req.userName?.takeMaxBytesAsString(30),
            user_password = req.userPassword,
            id_type = req.idType,
            id_card = req.idCard,
            member_level = req.memberLevel,
            phone_number = req.phoneNumber,
            overage = req.overage,
            reward = req.reward,
            usable_integral = req.usableIntegral,
            nation = req.nation,
            use_shunwang_pay = req.useShunwangPay
        )
        // 构建POST请求
        val postBillingReq = buildPostReq(32836L, serviceBody)
        // 发请求
        val bodyResult = try {
            transport.postBillingCommonRequest(postBillingReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // 处理响应
        bodyResult.onFailure { e -> return mapFailure(e) }
        val responseBody = bodyResult.getOrThrow()
        // 非 0 但仍视为成功的错误码
        val allowedErrorCodes = emptyList<Long>()
        if (!responseBody.isNullOrBlank()) {
            val cleanedBody = try {
                EncryptHelper.auditRealNameDecrypt(responseBody, transport.vendor)
            } catch (ignored: Exception) {
                responseBody
            }
            var throwable: Exception? = null
            try {
                val baseRspCheck = globalGson.fromJson<BaseRsp<Any>>(cleanedBody, object : TypeToken<BaseRsp<Any>>() {}.type)
                if (baseRspCheck.head.errcode != 0L && !allowedErrorCodes.contains(baseRspCheck.head.errcode)) {
                    return Result.failure(
                        BillingError.ServerError(
                            code = baseRspCheck.head.errcode,
                            errmsg = baseRspCheck.head.errmsg
                        )
                    )
                }
            } catch (e: Exception) {
                try {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }catch (e: Exception) {
                    throwable = e
                }
            }
            if (throwable == null) {
                try {
                    return Result.success(globalGson.fromJson(cleanedBody, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (e: Exception) {
                    throwable = e
                }
            }
            ALog.i("转换失败:${throwable!!.message}")
            return Result.failure(
                BillingError.ProtocolParseError("[activateMember] parse error: ${throwable!!.message}", throwable!!)
            )
        } else {
            return Result.failure(
                BillingError.ProtocolParseError("[activateMember] empty billing body")
            )
        }
    }

    override suspend fun deactivateMember(req: MemberDeactivateReq): Result<BaseRsp<String>> {
        // 一卡通卡号是明文，计费接口调用需要md5
        val cardId = req.cardId.md5Hex()
        val body = CancelActivateMemberReq(card_id = cardId)
        ALog.i("取消激活卡号: ${req.cardId}")
        val postBillingReq = buildPostReq(32837L, body)
        // 发请求
        val bodyResult = try {
            transport.postBillingCommonRequest(postBillingReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // 处理响应
        bodyResult.onFailure { e -> return mapFailure(e) }
        val responseBody = bodyResult.getOrThrow()
        // 非 0 但仍视为成功的错误码
        val allowedErrorCodes = emptyList<Long>()
        if (!responseBody.isNullOrBlank()) {
            val cleanedBody = try {
                EncryptHelper.auditRealNameDecrypt(responseBody, transport.vendor)
            } catch (ignored: Exception) {
                responseBody
            }
            var throwable: Exception? = null
            try {
                val baseRspCheck = globalGson.fromJson<BaseRsp<Any>>(cleanedBody, object : TypeToken<BaseRsp<Any>>() {}.type)
                if (baseRspCheck.head.errcode != 0L && !allowedErrorCodes.contains(baseRspCheck.head.errcode)) {
                    return Result.failure(
                        BillingError.ServerError(
                            code = baseRspCheck.head.errcode,
                            errmsg = baseRspCheck.head.errmsg
                        )
                    )
                }
            } catch (e: Exception) {
                try {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }catch (e: Exception) {
                    throwable = e
                }
            }
            if (throwable == null) {
                try {
                    return Result.success(globalGson.fromJson(cleanedBody, object : TypeToken<BaseRsp<String>>() {}.type))
                } catch (e: Exception) {
                    throwable = e
                }
            }
            ALog.i("转换失败:${throwable!!.message}")
            return Result.failure(
                BillingError.ProtocolParseError("[deactivateMember] parse error: ${throwable!!.message}", throwable!!)
            )
        } else {
            return Result.failure(
                BillingError.ProtocolParseError("[deactivateMember] empty billing body")
            )
        }
    }

}
