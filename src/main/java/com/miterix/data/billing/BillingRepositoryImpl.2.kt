package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikencrypt.MessageDigestTypes
import com.valvora.sikencrypt.MessageDigestUtils
import com.miterix.data.billing.model.query.req.QueryActiveListReq
import com.miterix.data.billing.model.query.req.toDataReq
import com.miterix.data.billing.model.query.rsp.ActiveUserInfoBody
import com.miterix.data.billing.model.query.rsp.QueryBindMobileModeRsp
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.ActiveListQueryReq
import com.miterix.domain.billing.model.query.BindMobileModeRsp
import com.miterix.domain.billing.model.query.PhoneBusinessEventReq
import com.miterix.domain.billing.repository.BillingRepository

/**
 * Each call posts through the real-name audit transport. Responses are decrypted with the
 * transport's vendor when possible.
 */
class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository,
) : BillingRepository {

    override suspend fun phoneBusinessEvent(req: PhoneBusinessEventReq): Result<BindMobileModeRsp> {
        val queryReq = req.toDataReq()
        val postReq = buildPostReq(32929L, queryReq)
        // The transport can fail by throwing or by returning a failed Result. Both paths go
        // through mapFailure.
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // This logs the raw, undecrypted body, or null when the request failed.
        ALog.i("手机业务信息:" + response.getOrNull())
        val body = response.getOrElse { return mapFailure(it) }
        val parsed: Result<QueryBindMobileModeRsp?> = if (!body.isNullOrBlank()) {
            var decrypted = body
            try {
                // If decryption throws, the body is kept as-is, so plaintext responses still
                // parse.
                decrypted = EncryptHelper.auditRealNameDecrypt(body, transport.vendor)
            } catch (e: Exception) {
                // Not encrypted: parse the raw body
            }
            try {
                // Gson returns null for a JSON "null" body, so the parsed value is nullable.
                Result.success(
                    globalGson.fromJson<QueryBindMobileModeRsp?>(
                        decrypted,
                        object : TypeToken<QueryBindMobileModeRsp>() {}.type
                    )
                )
            } catch (e: Exception) {
                ALog.i("转换失败:" + e.message)
                Result.failure(BillingError.ProtocolParseError("[queryPhoneBusinessEvent] parse error: " + e.message, e))
            }
        } else {
            Result.failure(BillingError.ProtocolParseError("[queryPhoneBusinessEvent] empty billing body"))
        }
        val json = parsed.getOrElse { return Result.failure(it) }
        // A null parse result or missing fields fall back to 0 and "", so a readable body never
        // fails at this point.
        return Result.success(
            BindMobileModeRsp(
                head = json?.head,
                bindmobilemode = json?.bindmobilemode ?: 0,
                checkcode = json?.checkcode ?: 0,
                enablemobile = json?.enablemobile ?: 0,
                phone = json?.phone ?: ""
            )
        )
    }

    override suspend fun queryActiveList(req: ActiveListQueryReq): Result<List<ActivateSessionInfo>> {
        // Dashes are stripped before hashing, so "12-34" and "1234" give the same MD5 hex digest.
        val digest = MessageDigestUtils.getMode(MessageDigestTypes.MD5)
            .digestToHex(req.fieldValue.replace("-", "").toByteArray(Charsets.UTF_8))
        // A leading "-" on the field value is kept in front of the hash
        val queryReq = QueryActiveListReq(
            fieldValue = (if (!req.fieldValue.startsWith("-")) "" else "-") + digest,
            fieldType = req.fieldType
        )
        val postReq = buildPostReq(32772L, queryReq)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val body = response.getOrElse { return mapFailure(it) }
        // Server error codes that are still treated as success
        val ignoredErrcodes = emptyList<Long>()
        val parsed: Result<BaseRsp<List<ActiveUserInfoBody>>> = run parse@{
            if (body.isNullOrBlank()) {
                return@parse Result.failure(BillingError.ProtocolParseError("[queryActiveList] empty billing body"))
            }
            var decrypted = body
            try {
                decrypted = EncryptHelper.auditRealNameDecrypt(body, transport.vendor)
            } catch (e: Exception) {
                // Not encrypted: parse the raw body
            }
            try {
                // The inner try only probes the head. A body that does not fit BaseRsp, or has no
                // head, is caught here and falls through to the full parse.
                try {
                    val baseRsp: BaseRsp<Any?> =
                        globalGson.fromJson(decrypted, object : TypeToken<BaseRsp<Any?>>() {}.type)
                    // ignoredErrcodes is empty, so every nonzero errcode fails with ServerError.
                    // This return leaves the parse block, so the outer catch does not turn it into
                    // a parse error.
                    if (baseRsp.head.errcode != 0L && !ignoredErrcodes.contains(baseRsp.head.errcode)) {
                        return@parse Result.failure(
                            BillingError.ServerError(baseRsp.head.errcode, baseRsp.head.errmsg)
                        )
                    }
                } catch (e: Exception) {
                    ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
                }
                Result.success(
                    globalGson.fromJson<BaseRsp<List<ActiveUserInfoBody>>>(
                        decrypted,
                        object : TypeToken<BaseRsp<List<ActiveUserInfoBody>>>() {}.type
                    )
                )
            } catch (e: Exception) {
                ALog.i("转换失败:" + e.message)
                Result.failure(BillingError.ProtocolParseError("[queryActiveList] parse error: " + e.message, e))
            }
        }
        val json = parsed.getOrElse { return Result.failure(it) }
        return Result.success(
            json.body?.map {
                ActivateSessionInfo(
                    idCard = it.id_card,
                    idType = it.id_type,
                    guid = it.guid,
                    deposit = it.deposit,
                    activeTimestamp = it.active_timestamp,
                    activeTime = it.active_time,
                    tailNumber = it.tail_number
                )
            } ?: listOf()
        )
    }
}
