package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.getGlobalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.miterix.data.billing.utils.toBillingJsonEncrypt
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import okhttp3.MediaType.Companion.toMediaType

class CwdrRepositoryImpl :
    CwdrRepository {
    // Refreshes the token, posts the result as JSON, reads the reply and logs the outcome.
    override suspend fun uploadNoCardResult(cwdrNoCardResultReq: CwdrNoCardResultReq) {
        try {
            updateToken()
            val url = CwdrServerUrls.uploadNoCardResult
            val encrypted = cwdrNoCardResultReq.toBillingJsonEncrypt(AuditRealNameVendor.CHEN_SHUO)
            // The encrypted payload is sent as-is when it is already a String, serialized
            // otherwise, and replaced by "{}" when null.
            val bodyJson = (encrypted as? String) ?: encrypted?.let { getGlobalGson().toJson(it) } ?: "{}"

            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", bodyJson)
            }
            val bodyRequest = bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(url)
                .post(bodyRequest)
                .build()

            val result: CwdrBaseRsp = try {
                // use closes the response on every path, including the throws below.
                HttpUtils.apiClient.newCall(request).execute().use { rsp ->
                    val bodyString = rsp.body?.string().orEmpty()
                    val gson = getGlobalGson()

                    if (!rsp.isSuccessful) {
                        val ex = NetException(
                            request,
                            buildHttpErrorMessage(rsp.code, bodyString),
                            null
                        )
                        // A true result from the handler swallows the failure and substitutes an
                        // empty response; false rethrows.
                        if (HttpUtils.globalNetExceptionHandler.invoke(request, ex)) {
                            try {
                                // If Gson cannot build CwdrBaseRsp from an empty object, an empty
                                // array is tried next.
                                gson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (_: Exception) {
                                gson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            throw ex
                        }
                    } else {
                        if (bodyString.isBlank()) {
                            try {
                                gson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (_: Exception) {
                                gson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            val contentType = rsp.header("Content-Type").orEmpty()
                            // Either the header or the body's first character is enough. For
                            // example, text/plain with a body starting "{" is still parsed. A JSON
                            // content type with a malformed body makes Gson throw, which lands in
                            // the catch below.
                            val looksJson = contentType.contains("json", ignoreCase = true) ||
                                    bodyString.trimStart().startsWith("{") ||
                                    bodyString.trimStart().startsWith("[")

                            if (looksJson) {
                                gson.fromJson<CwdrBaseRsp>(bodyString, object : TypeToken<CwdrBaseRsp>() {}.type)
                            } else {
                                val ex = NetException(
                                    request,
                                    "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                    null
                                )
                                if (HttpUtils.globalNetExceptionHandler.invoke(request, ex)) {
                                    try {
                                        gson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                                    } catch (_: Exception) {
                                        gson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                                    }
                                } else {
                                    throw ex
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException thrown above also arrives here and is offered to the handler a
                // second time. Any other exception is wrapped with the original as its cause.
                val ex = e as? NetException ?: NetException(request, e.message, e)
                if (HttpUtils.globalNetExceptionHandler.invoke(request, ex)) {
                    try {
                        getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                    } catch (_: Exception) {
                        getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                    }
                } else {
                    throw ex
                }
            }
            // 处理通用结果，回调中重新调用updateToken
            toBaseResult(result, "uploadNoCardResult"){
                updateToken()
            }
            ALog.i("CWDR uploadNoCardResult: 上传结果:${result.toJson()}")
        } catch (e: Exception) {
            ALog.e("CWDR uploadNoCardResult: 网络异常", e.message.toString())
        }
    }
}
