package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.req.ConsumeDsReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CwdrRepositoryImpl(
) : CwdrRepository {

    // consumeDs: refreshes the token, posts the request as JSON, parses the reply
    // and hands the result to the shared base-response handling.
    @Suppress("UNCHECKED_CAST")
    override suspend fun consumeDs(consumeDsReq: ConsumeDsReq): Result<String> {
        return try {
            updateToken()
            val url = CwdrServerUrls.consumeDs
            val json = globalGson.toJson(consumeDsReq)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", json)
            }
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder().url(url).post(body).build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // Used when the reply can't be parsed but the global handler accepted the error
            fun emptyRsp(): CwdrBaseRsp = try {
                // Tries an empty object first. If that can't build the type, it tries an empty
                // array. A failure of the second try is not caught here.
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyString = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(
                            request,
                            buildHttpErrorMessage(response.code, bodyString),
                            null
                        )
                        // If the handler returns true, the error is dropped and an empty response
                        // is used in its place.
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyRsp()
                    } else if (bodyString.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The reply counts as JSON if the Content-Type mentions json in any case,
                        // or if the body, after leading whitespace, starts with { or [.
                        if (!contentType.contains("json", true)
                            && !bodyString.trimStart().startsWith("{")
                            && !bodyString.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson(bodyString, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException keeps its own request and message. Any other exception is wrapped
                // with this request as its cause.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                emptyRsp()
            }

            val cmd = "consumeDs"
            toBaseResult(rsp, cmd) { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<String>() {}.type
                        // Data is written back to JSON and read as a String. Any failure there
                        // becomes ServerError -2.
                        val dataJson = cwdrGson.toJson(data)
                        cwdrGson.fromJson<String>(dataJson, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR $cmd: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR $cmd: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            } as Result<String>
        } catch (e: Exception) {
            // The outer catch turns every exception into Result.failure, so callers get a result
            // instead of a throw.
            ALog.e("CWDR consumeDs: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

}
