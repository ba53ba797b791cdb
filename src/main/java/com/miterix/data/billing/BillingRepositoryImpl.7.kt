package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.miterix.data.billing.model.member.req.AddMemberReq
import com.miterix.data.billing.model.member.req.DeleteMemberReq
import com.miterix.data.billing.model.query.rsp.BarIdBody
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberDeleteReq
import com.miterix.domain.billing.model.query.BarIdInfo
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.shared.utils.md5Hex
import com.miterix.shared.utils.takeMaxBytesAsString

class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository,
) : BillingRepository {

    override suspend fun queryBarId(): Result<BarIdInfo> {
        val req = buildPostReq(msgId = 32884L)
        val bodyResult = try {
            transport.postBillingCommonRequest(req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return bodyResult.fold(
            onSuccess = { rawBody ->
                parseJsonRsp<BaseRsp<BarIdBody>>(
                    rawBody = rawBody,
                    operation = "queryBarId",
                    tolerableErrCodes = emptyList(),
                ).map { data ->
                    BarIdInfo(barId = data.body?.bar_id)
                }
            },
            onFailure = { throwable -> mapFailure(throwable) },
        )
    }

    override suspend fun queryMemberBaseLevel(): Result<String> {
        val req = buildPostReq(msgId = 65537L)
        val bodyResult = try {
            transport.postBillingCommonRequest(req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return bodyResult.fold(
            onSuccess = { rawBody -> Result.success(rawBody) },
            onFailure = { throwable -> mapFailure(throwable) },
        )
    }

    override suspend fun addMember(req: MemberCreateReq): Result<BaseRsp<String>> {
        val payload = AddMemberReq(
            userName = req.userName.takeMaxBytesAsString(30),
            userPassword = req.userPassword,
            idCard = req.idCard,
            idType = req.idType,
            phoneNumber = req.phoneNumber,
            memberLevel = req.memberLevel,
            confirmFlag = if (req.confirmType == -1) 0 else 2,
        )
        val postReq = buildPostReq(msgId = 32833L, payload = payload)
        val bodyResult = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return bodyResult.fold(
            onSuccess = { rawBody ->
                parseJsonRsp<BaseRsp<String>>(
                    rawBody = rawBody,
                    operation = "addMember",
                    tolerableErrCodes = emptyList(),
                )
            },
            onFailure = { throwable -> mapFailure(throwable) },
        )
    }

    override suspend fun deleteMember(req: MemberDeleteReq): Result<BaseRsp<String>> {
        val payload = DeleteMemberReq(
            idCard = req.idCard.md5Hex(),
        )
        val postReq = buildPostReq(msgId = 32834L, payload = payload)
        val bodyResult = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        return bodyResult.fold(
            onSuccess = { rawBody ->
                parseJsonRsp<BaseRsp<String>>(
                    rawBody = rawBody,
                    operation = "deleteMember",
                    tolerableErrCodes = emptyList(),
                )
            },
            onFailure = { throwable -> mapFailure(throwable) },
        )
    }

    private inline fun <reified T> parseJsonRsp(
        rawBody: String?,
        operation: String,
        tolerableErrCodes: List<Long>,
    ): Result<T> {
        if (rawBody.isNullOrBlank()) {
            return Result.failure(BillingError.ProtocolParseError("[$operation] empty billing body"))
        }
        var body: String = rawBody
        try {
            body = EncryptHelper.auditRealNameDecrypt(body, transport.vendor)
        } catch (e: Exception) {
            // 解密失败时按原始内容继续解析
        }
        return try {
            try {
                val rsp: BaseRsp<Any> = globalGson.fromJson(body, object : TypeToken<BaseRsp<Any>>() {}.type)
                if (rsp.head.errcode != 0L && !tolerableErrCodes.contains(rsp.head.errcode)) {
                    return Result.failure(BillingError.ServerError(rsp.head.errcode, rsp.head.errmsg))
                }
            } catch (e: Exception) {
                ALog.i("当前数据不存在 BaseRsp 结构，直接进行转换")
            }
            Result.success(globalGson.fromJson<T>(body, object : TypeToken<T>() {}.type))
        } catch (e: Exception) {
            ALog.i("转换失败:" + e.message)
            Result.failure(BillingError.ProtocolParseError("[$operation] parse error: " + e.message, e))
        }
    }
}
