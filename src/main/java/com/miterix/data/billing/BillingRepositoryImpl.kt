package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.extension.toJson
import com.valvora.sikencrypt.IMessageDigest
import com.valvora.sikencrypt.MessageDigestTypes
import com.valvora.sikencrypt.MessageDigestUtils
import com.miterix.data.billing.mapper.ChargePackageMapper
import com.miterix.data.billing.model.query.req.QueryChargePackageReq
import com.miterix.data.billing.model.query.req.QueryMemberInfoReq
import com.miterix.data.billing.model.query.rsp.ChargePackageBody
import com.miterix.data.billing.model.query.rsp.MemberInfoBody
import com.miterix.data.billing.utils.toBillingJsonEncrypt
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.common.Head
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.member.MemberQueryReq
import com.miterix.domain.billing.model.query.ChargePackageRsp
import com.miterix.domain.billing.repository.BillingRepository

class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository,
) : BillingRepository {

    /**
     * A BillingError passes through unchanged; any other throwable is wrapped as Unknown.
     */
    private fun <T> Throwable.toBillingFailure(): Result<T> {
        return (this as? BillingError)?.let { error ->
            Result.failure(error)
        } ?: Result.failure(
            BillingError.Unknown(
                this
            )
        )
    }

    private inline fun <reified T> parseBodyOrError(
        apiName: String,
        resultStr: String,
        exceptErrCode: List<Long> = emptyList(),
        preCheckBaseRsp: Boolean = true
    ): Result<T> {
        // The blank check runs on the still-encrypted text, before decryption.
        if (resultStr.isNullOrBlank()) {
            return Result.failure(BillingError.ProtocolParseError("[$apiName] empty billing body"))
        }
        var resultStr = resultStr
        // If decryption fails, the raw string is kept and parsed as it is, so a plaintext body
        // still goes through.
        runCatching { resultStr = with(EncryptHelper) { resultStr auditRealNameDecrypt transport.vendor } }
        return runCatching {
            //有些地方返回的数据，是直接返回的，并不外套一层 baseRsp，所以需要先判断是否为 baseRsp，如果转换失败，则直接进行转换
            if (preCheckBaseRsp) {
                runCatching {
                    // A body that is not shaped like BaseRsp lands in onFailure, which only logs,
                    // and then the body is parsed directly as T.
                    val rsp = globalGson.fromJson<BaseRsp<Any?>>(resultStr, object : TypeToken<BaseRsp<Any?>>() {}.type)
                    // Only errcode 0 or a code listed in exceptErrCode lets the body go on to the
                    // full parse into T.
                    if (rsp.head.errcode != 0L && !exceptErrCode.contains(rsp.head.errcode)) {
                        // This return leaves parseBodyOrError itself, because runCatching is
                        // inline, so a server error code skips the fold below and is never
                        // reported as a parse error.
                        return Result.failure(BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg))
                    }
                }.onFailure {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
            }
            globalGson.fromJson<T>(resultStr, object : TypeToken<T>() {}.type)
        }.fold(
            onSuccess = {
                Result.success(it)
            },
            onFailure = {
                ALog.i("转换失败:${it.message}")
                Result.failure(BillingError.ProtocolParseError("[$apiName] parse error: ${it.message}", it))
            }
        )
    }

    private fun buildPostReq(msgID: Long, msgData: Any? = null): PostBillingReq {
        return PostBillingReq().also {
            it.msgID = msgID
            it.msgData = msgData.toBillingJsonEncrypt(transport.vendor)
            // msgLen counts UTF-8 bytes, not characters; for example, "ab中" is 3 characters but 5
            // bytes.
            it.msgLen = it.msgData.toByteArray(Charsets.UTF_8).size
        }
    }

    override suspend fun queryChargePackage(memberLevel: String?): Result<ChargePackageRsp> {
        // A null level is sent as an empty string, but the match below still compares against the
        // null value.
        val req = QueryChargePackageReq(memberLevel ?: "", "")
        val msg = buildPostReq(0x00010002L, req)
        val response = try {
            transport.postBillingCommonRequest(msg, req)
        } catch (e: Exception) {
            return e.toBillingFailure()
        }
        // The reply is a bare list, so a Head with code 0 is built here. If no package has a
        // matching memLevel, the mapped body is null.
        return response.fold(
            onSuccess = {
                val packages = globalGson.fromJson<List<ChargePackageBody>>(
                    it,
                    object : TypeToken<List<ChargePackageBody>>() {}.type
                )
                Result.success(
                    ChargePackageMapper.mapFromData(
                        BaseRsp(
                            Head(0L, ""),
                            packages.find { body -> body.memLevel == memberLevel }
                        )
                    )
                )
            },
            onFailure = { it.toBillingFailure() }
        )
    }

    override suspend fun queryMember(req: MemberQueryReq): Result<MemberInfo?> {
        // The field value is sent only as its MD5 hex digest, never as plain text.
        val digestUtils: IMessageDigest = MessageDigestUtils.getMode(MessageDigestTypes.MD5)
        val body: QueryMemberInfoReq = QueryMemberInfoReq(
            digestUtils.digestToHex(req.fieldValue.toByteArray(Charsets.UTF_8)),
            req.fieldType
        )
        val msg = buildPostReq(0x00008003L, body)
        val response = try {
            transport.postBillingCommonRequest(msg, req)
        } catch (e: Exception) {
            return e.toBillingFailure()
        }
        return response.fold(
            onSuccess = {
                val rsp = parseBodyOrError<BaseRsp<MutableList<MemberInfoBody?>>>("queryMember", it)
                rsp.fold(
                    onSuccess = { rsp ->
                        val body = rsp.body
                        if (body.isNullOrEmpty()) {
                            // An empty body yields an empty MemberInfo, while a non-member yields
                            // null through error code 30013 below.
                            return@fold Result.success(MemberInfo())
                        }
                        val memberInfo = body?.get(0)
                        ALog.i("会员信息", memberInfo.toJson())
                        Result.success(
                            MemberInfo(
                                memberInfo?.card_no,
                                memberInfo?.id_card,
                                memberInfo?.id_type,
                                memberInfo?.member_level,
                                memberInfo?.user_name,
                                memberInfo?.user_password,
                                memberInfo?.usable_integral,
                                memberInfo?.overage,
                                memberInfo?.reward,
                                memberInfo?.is_create_bar,
                                false,
                                memberInfo?.card_status
                            )
                        )
                    },
                    onFailure = {
                        Result.failure(it)
                    }
                )
            },
            onFailure = {
                if (it is BillingError.ServerError && it.errCode == 30013L) {
                    // 非会员
                    Result.success(null)
                } else {
                    it.toBillingFailure()
                }
            }
        )
    }
}
