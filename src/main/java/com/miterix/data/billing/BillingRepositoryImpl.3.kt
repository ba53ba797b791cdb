package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.getGlobalGson
import com.valvora.sikencrypt.MessageDigestTypes
import com.valvora.sikencrypt.MessageDigestUtils
import com.miterix.data.billing.model.member.req.BillingMemberInfoUpdateReq
import com.miterix.data.billing.model.query.req.QueryUpMachineInfoReq
import com.miterix.data.billing.model.query.rsp.UpMachineInfoBody
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.member.MemberInfoUpdateReq
import com.miterix.domain.billing.model.query.OnlineQueryReq
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.shared.utils.md5Hex
import com.miterix.shared.utils.takeMaxBytesAsString

class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository
) : BillingRepository {

    override suspend fun queryOnlineInfo(req: OnlineQueryReq): Result<List<OnlineSessionInfo>> {
        val billingReq = QueryUpMachineInfoReq(
            fieldValue = if (req.fieldValue.startsWith("-")) "-" + req.fieldValue.replace("-", "").toByteArray(Charsets.UTF_8).let {
                MessageDigestUtils.getMode(MessageDigestTypes.MD5).digestToHex(it)
            } else {
                req.fieldValue.replace("-", "").toByteArray(Charsets.UTF_8).let {
                    MessageDigestUtils.getMode(MessageDigestTypes.MD5).digestToHex(it)
                }
            },
            fieldType = req.fieldType
        )
        val postReq = buildPostReq(32773L, billingReq)
        val rawResult = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val raw: String? = rawResult.getOrElse { return mapFailure(it) }

        val allowEmptyBodyResultCodes = emptyList<Long>()
        val parsed: Result<BaseRsp<List<UpMachineInfoBody>>> = run {
            if (raw.isNullOrBlank()) {
                return@run Result.failure(BillingError.ProtocolParseError("[queryOnlineInfo] empty billing body"))
            }
            var json: String = raw
            try {
                json = EncryptHelper.auditRealNameDecrypt(json, transport.vendor)
            } catch (e: Exception) {
                // Replies that cannot be decrypted are parsed as received
            }
            try {
                try {
                    val headRsp: BaseRsp<Any> = getGlobalGson().fromJson(json, object : TypeToken<BaseRsp<Any>>() {}.type)
                    if (headRsp.head.errcode != 0L && !allowEmptyBodyResultCodes.contains(headRsp.head.errcode)) {
                        return@run Result.failure(BillingError.ServerError(headRsp.head.errcode, headRsp.head.errmsg))
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val rsp: BaseRsp<List<UpMachineInfoBody>> =
                    getGlobalGson().fromJson(json, object : TypeToken<BaseRsp<List<UpMachineInfoBody>>>() {}.type)
                Result.success(rsp)
            } catch (e: Exception) {
                ALog.i("转换失败:" + e.message)
                Result.failure(BillingError.ProtocolParseError("[queryOnlineInfo] parse error: " + e.message, e))
            }
        }

        return parsed.fold(
            onSuccess = { rsp ->
                Result.success(rsp.body?.map { item ->
                    OnlineSessionInfo(
                        computerName = item.computer_name,
                        computerIp = item.computer_ip,
                        computerMac = item.computer_mac,
                        idCard = item.id_card,
                        idType = item.id_type,
                        userLevel = item.user_level,
                        remainFee = item.remain_fee,
                        remainReward = item.remain_reward,
                        consumeFee = item.consume_fee,
                        rateFee = item.rate_fee,
                        remainMin = item.remain_min,
                        guid = item.guid,
                        upTimestamp = item.up_timestamp,
                        upTime = item.up_time,
                        remainUse = item.remain_use,
                        depositUse = item.deposit_use
                    )
                } ?: emptyList())
            },
            onFailure = { Result.failure(it) }
        )
    }

    override suspend fun updateMemberInfo(memberInfoUpdateReq: MemberInfoUpdateReq): Result<String?> {
        val payload = BillingMemberInfoUpdateReq(
            username = memberInfoUpdateReq.username?.takeMaxBytesAsString(30),
            userPassword = memberInfoUpdateReq.userPassword,
            idCard = md5Hex(memberInfoUpdateReq.idCard),
            idType = memberInfoUpdateReq.idType,
            phoneNumber = memberInfoUpdateReq.phoneNumber,
            memberLevel = memberInfoUpdateReq.memberLevel,
            usableIntegral = memberInfoUpdateReq.usableIntegral
        )
        val postReq = buildPostReq(32835L, payload)
        val rawResult = try {
            transport.postBillingCommonRequest(postReq, memberInfoUpdateReq)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val raw: String? = rawResult.getOrElse { return mapFailure(it) }

        val allowEmptyBodyResultCodes = emptyList<Long>()
        val parsed: Result<BaseRsp<Any>?> = run {
            if (raw.isNullOrBlank()) {
                return@run Result.failure(BillingError.ProtocolParseError("[updateMemberInfo] empty billing body"))
            }
            var json: String = raw
            try {
                json = EncryptHelper.auditRealNameDecrypt(json, transport.vendor)
            } catch (e: Exception) {
                // Replies that cannot be decrypted are parsed as received
            }
            try {
                try {
                    val headRsp: BaseRsp<Any> = getGlobalGson().fromJson(json, object : TypeToken<BaseRsp<Any>>() {}.type)
                    if (headRsp.head.errcode != 0L && !allowEmptyBodyResultCodes.contains(headRsp.head.errcode)) {
                        return@run Result.failure(BillingError.ServerError(headRsp.head.errcode, headRsp.head.errmsg))
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                val rsp: BaseRsp<Any>? = getGlobalGson().fromJson(json, object : TypeToken<BaseRsp<Any>>() {}.type)
                Result.success(rsp)
            } catch (e: Exception) {
                ALog.i("转换失败:" + e.message)
                Result.failure(BillingError.ProtocolParseError("[updateMemberInfo] parse error: " + e.message, e))
            }
        }

        return parsed.fold(
            onSuccess = { rsp ->
                ALog.i("修改会员信息结果:" + rsp?.head?.errmsg)
                Result.success(rsp?.head?.errmsg)
            },
            onFailure = { Result.failure(it) }
        )
    }
}
