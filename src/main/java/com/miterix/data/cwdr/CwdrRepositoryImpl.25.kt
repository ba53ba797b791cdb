package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.encodeQuery
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import okhttp3.Request

class CwdrRepositoryImpl : CwdrRepository {

    // ── OCR 小程序码 ──────────────────────────────────────────────────────────

    @Suppress("UNCHECKED_CAST")
    override suspend fun queryOCRMiniQr(): Result<String> {
        return try {
            updateToken()
            var url = CwdrServerUrls.getOCRMiniQr
            val params = emptyMap<String, Any?>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = encodeQuery(params)
                url = buildString {
                    append(url)
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()
            val rspType = object : TypeToken<CwdrBaseRsp<Any>>() {}.type

            // Unusable replies fall back to an empty object, then to an empty array
            fun emptyRsp(): CwdrBaseRsp<Any> = try {
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            val rsp: CwdrBaseRsp<Any> = try {
                // execute() blocks the calling thread, and use closes the response once the body
                // has been read.
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyString = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, bodyString), null)
                        // When the global handler returns true, the error counts as handled and an
                        // empty response is used; otherwise it is thrown.
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyRsp()
                    } else if (bodyString.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body is accepted as JSON if Content-Type mentions json in any case,
                        // or if it starts with { or [ after leading whitespace.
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
                // A NetException is reused as is; any other exception is wrapped with the request
                // so the handler always receives a NetException.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                emptyRsp()
            }

            val name = "queryOCRMiniQr"
            toBaseResult(rsp, name) { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<String>() {}.type
                        // Data arrives as a generic Gson value, so it is written back to JSON and
                        // read as a String; anything that is not a JSON string fails here.
                        cwdrGson.fromJson<String>(cwdrGson.toJson(data), type)
                    } catch (e: Exception) {
                        ALog.e("CWDR $name: 数据解析失败", e.message.toString())
                        // Code -2 marks a payload that could not be parsed, as opposed to a
                        // server-reported error.
                        throw CwdrError.ServerError(-2, "CWDR $name: 数据解析失败: ${e.message}")
                    }
                } else {
                    // Null data yields a success whose value is null.
                    null
                }
            } as Result<String>
        } catch (e: Exception) {
            ALog.e("CWDR queryOCRMiniQr: 网络异常", e.message.toString())
            // Every failure, including errors rethrown above, ends up as a failed Result.
            Result.failure(e)
        }
    }
}
