package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.toMap
import com.miterix.data.cwdr.model.req.CwdrGetChargeQrReq
import com.miterix.data.cwdr.model.rsp.CwdrGetChargeQrRsp
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.req.CwdrChargeQrReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.cwdr.model.rsp.CwdrChargeQrRsp
import okhttp3.FormBody
import okhttp3.Request

internal class CwdrRepositoryImpl : CwdrRepository {

    /**
     * Refreshes the token, posts the charge QR request as a form and maps the reply to the domain model.
     */
    override suspend fun queryChargeQr(cwdrChargeQrReq: CwdrChargeQrReq): Result<CwdrChargeQrRsp?> {
        try {
            // The token is refreshed before every call. If the refresh throws, no request is sent
            // and the outer catch returns a failure.
            updateToken()
            val req = CwdrGetChargeQrReq(
                amount = cwdrChargeQrReq.amount,
                authCode = cwdrChargeQrReq.authCode,
                idCard = cwdrChargeQrReq.idCard,
                cardType = cwdrChargeQrReq.cardType,
                data = cwdrChargeQrReq.data,
                machineId = cwdrChargeQrReq.machineId,
                name = cwdrChargeQrReq.name,
                reward = cwdrChargeQrReq.reward,
                ruleId = cwdrChargeQrReq.ruleId,
                style = cwdrChargeQrReq.style,
                type = cwdrChargeQrReq.type
            )

            val url = CwdrServerUrls.getQR
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", req.toJson())
            }
            val formBuilder = FormBody.Builder()
            for ((key, value) in req.toMap()) {
                formBuilder.add(key, value)
            }
            val request = Request.Builder().url(url).post(formBuilder.build()).build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // Empty response used when the global handler swallows a network error
            fun emptyRsp(): CwdrBaseRsp? = try {
                // Parsing "{}" can fail if the response type does not deserialize from an object,
                // so "[]" is tried next.
                globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
            }

            val rsp: CwdrBaseRsp? = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        // A false return from the global handler means the error is not handled,
                        // so it is rethrown. Otherwise the call yields an empty response instead
                        // of failing.
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body is rejected only when all three checks fail. For example, a
                        // text/plain reply whose body starts with "{" is still parsed as JSON.
                        if (!contentType.contains("json", ignoreCase = true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
                            emptyRsp()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(body, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // Other exceptions are wrapped so the global handler always receives a
                // NetException that carries the request.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
                emptyRsp()
            }

            val result: Result<Any?> = toBaseResult(rsp, "queryChargeQr") { updateToken() }
            val data = result.mapCatching { value ->
                if (value == null) {
                    // Null data stays a success carrying null rather than becoming an error.
                    null
                } else {
                    try {
                        val type = object : TypeToken<CwdrGetChargeQrRsp>() {}.type
                        // The untyped data is serialized and parsed again to convert it to the
                        // typed response. Code -2 marks a parse failure.
                        cwdrGson.fromJson<CwdrGetChargeQrRsp>(cwdrGson.toJson(value), type)
                    } catch (e: Exception) {
                        ALog.e("CWDR queryChargeQr: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR queryChargeQr: 数据解析失败: ${e.message}")
                    }
                }
            }
            return data.map {
                it?.let {
                    CwdrChargeQrRsp(
                        orderId = it.order_id,
                        url = it.url,
                        status = it.status,
                    )
                }
            }
        } catch (e: Exception) {
            // Every exception ends here as Result.failure, so this method never throws.
            ALog.e("CWDR queryChargeQr: 网络异常", e.message.toString())
            return Result.failure(e)
        }
    }

}
