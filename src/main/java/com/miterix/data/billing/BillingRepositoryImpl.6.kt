package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.miterix.data.billing.model.query.req.QueryFlowInfoReq
import com.miterix.data.billing.model.query.req.QueryVersionInfoReq
import com.miterix.data.billing.model.query.rsp.FlowInfoBody
import com.miterix.data.billing.model.query.rsp.VersionInfoBody
import com.miterix.data.utils.EncryptHelper
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.error.BillingError
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.query.CashierVersionInfo
import com.miterix.domain.billing.model.query.ClientVersionInfo
import com.miterix.domain.billing.model.query.FlowInfo
import com.miterix.domain.billing.model.query.FlowInfoQueryReq
import com.miterix.domain.billing.model.query.VersionInfo
import com.miterix.domain.billing.model.query.VersionQueryReq
import com.miterix.domain.billing.repository.BillingRepository

class BillingRepositoryImpl(
    private val transport: AuditRealNameTransportRepository
) : BillingRepository {

    override suspend fun queryFlowInfo(req: FlowInfoQueryReq): Result<List<FlowInfo>> {
        val payload = QueryFlowInfoReq(
            cardId = req.cardId,
            filterType = req.filterType,
            beginTime = req.beginTime,
            endTime = req.endTime
        )
        val postReq = buildPostReq(32781L, payload)
        // A thrown exception and a failed Result both go through mapFailure, so callers only ever
        // see a Result.
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        // The return inside getOrElse exits queryFlowInfo itself, not just the lambda.
        val text = response.getOrElse { return mapFailure(it) }

        // Server error codes that are not treated as failures
        val ignoredErrcodes = emptyList<Long>()
        // A null or blank reply fails before decryption is tried.
        val parsed: Result<BaseRsp<List<FlowInfoBody>>> = if (text.isNullOrBlank()) {
            Result.failure(BillingError.ProtocolParseError("[queryFlowInfo] empty billing body"))
        } else {
            var json = text
            // The reply may be plain text; decryption failures are ignored
            try {
                // If decryption throws, json keeps the raw text and is parsed as is.
                json = EncryptHelper.auditRealNameDecrypt(json, transport.vendor)
            } catch (e: Exception) {
            }
            run parse@{
                // The outer try catches only the full parse below. Its exception becomes a
                // ProtocolParseError, while a successful parse returns from the block early.
                val error: Exception = try {
                    try {
                        // Any exception in this head check, including a missing head, is only
                        // logged. The reply is then parsed directly, so a reply without this shape
                        // can still succeed.
                        val rsp = globalGson.fromJson<BaseRsp<Any>>(
                            json,
                            object : TypeToken<BaseRsp<Any>>() {}.type
                        )
                        val errcode = rsp.head.errcode
                        // The ignore list is empty, so any nonzero errcode fails the query.
                        if (errcode != 0L && !ignoredErrcodes.contains(errcode)) {
                            // Leaves the run block at once, so the body is not parsed when the
                            // server reports an error.
                            return@parse Result.failure(BillingError.ServerError(errcode, rsp.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("\u5f53\u524d\u6570\u636e\u4e0d\u5b58\u5728 BaseRsp \u7ed3\u6784\uff0c\u76f4\u63a5\u8fdb\u884c\u8f6c\u6362")
                    }
                    val data = globalGson.fromJson<BaseRsp<List<FlowInfoBody>>>(
                        json,
                        object : TypeToken<BaseRsp<List<FlowInfoBody>>>() {}.type
                    )
                    return@parse Result.success(data)
                } catch (e: Exception) {
                    e
                }
                // Reached only when the full parse threw.
                ALog.i("\u8f6c\u6362\u5931\u8d25:" + error.message)
                Result.failure(
                    BillingError.ProtocolParseError("[queryFlowInfo] parse error: " + error.message, error)
                )
            }
        }

        // A missing body gives an empty list rather than a failure. Missing order_id, order_from
        // and memo become empty strings.
        return parsed.map { rsp ->
            rsp.body?.map { item ->
                FlowInfo(
                    flowType = item.flow_type,
                    flowDesc = item.flow_desc,
                    flowTime = item.flow_time,
                    flowTimestamp = item.flow_timestamp,
                    payType = item.pay_type,
                    amount = item.amount,
                    reward = item.reward,
                    orderId = item.order_id.orEmpty(),
                    orderFrom = item.order_from.orEmpty(),
                    memo = item.memo.orEmpty()
                )
            } ?: emptyList()
        }
    }

    override suspend fun queryVersionInfo(req: VersionQueryReq): Result<VersionInfo> {
        val payload = QueryVersionInfoReq(barId = req.barId)
        val postReq = buildPostReq(32783L, payload)
        val response = try {
            transport.postBillingCommonRequest(postReq, req)
        } catch (e: Exception) {
            return mapFailure(e)
        }
        val text = response.getOrElse { return mapFailure(it) }

        // Server error codes that are not treated as failures
        val ignoredErrcodes = emptyList<Long>()
        val parsed: Result<VersionInfoBody?> = if (text.isNullOrBlank()) {
            Result.failure(BillingError.ProtocolParseError("[queryVersionInfo] empty billing body"))
        } else {
            var json = text
            // The reply may be plain text; decryption failures are ignored
            try {
                // If decryption throws, json keeps the raw text.
                json = EncryptHelper.auditRealNameDecrypt(json, transport.vendor)
            } catch (e: Exception) {
            }
            run parse@{
                val error: Exception = try {
                    try {
                        val rsp = globalGson.fromJson<BaseRsp<Any>>(
                            json,
                            object : TypeToken<BaseRsp<Any>>() {}.type
                        )
                        val errcode = rsp.head.errcode
                        if (errcode != 0L && !ignoredErrcodes.contains(errcode)) {
                            return@parse Result.failure(BillingError.ServerError(errcode, rsp.head.errmsg))
                        }
                    } catch (e: Exception) {
                        ALog.i("\u5f53\u524d\u6570\u636e\u4e0d\u5b58\u5728 BaseRsp \u7ed3\u6784\uff0c\u76f4\u63a5\u8fdb\u884c\u8f6c\u6362")
                    }
                    // The version fields are read from the top level of the whole reply, not from
                    // a body field.
                    val data = globalGson.fromJson<VersionInfoBody?>(
                        json,
                        object : TypeToken<VersionInfoBody>() {}.type
                    )
                    return@parse Result.success(data)
                } catch (e: Exception) {
                    e
                }
                ALog.i("\u8f6c\u6362\u5931\u8d25:" + error.message)
                Result.failure(
                    BillingError.ProtocolParseError("[queryVersionInfo] parse error: " + error.message, error)
                )
            }
        }

        // A null body, such as a reply that is the JSON literal null, still succeeds. It gives
        // null versions and empty service lists.
        return parsed.map { body ->
            VersionInfo(
                serverVersion = body?.server_version,
                serverProductVersion = body?.server_product_version,
                cashierVersion = body?.cashier_version,
                clientVersion = body?.client_version,
                encryptVersion = body?.encrypt_version,
                cashierServiceInfo = body?.cashier_body?.map {
                    CashierVersionInfo(cashierVersion = it.cashier_version)
                } ?: emptyList(),
                clientServiceInfo = body?.client_body?.map {
                    ClientVersionInfo(clientVersion = it.client_version)
                } ?: emptyList()
            )
        }
    }
}
