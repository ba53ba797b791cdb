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
import com.miterix.domain.cwdr.model.rsp.CwdrMainDataRsp
import okhttp3.Request

// This file shows part of the class CwdrRepositoryImpl: the getMainData request, which
// refreshes the token, calls the server, reads and parses the response, and returns a Result.
// Members used here that are declared in other parts:
//   suspend fun toBaseResult(rsp: CwdrBaseRsp, s: String, function: suspend () -> Unit): Result<Any?>
//   suspend fun updateToken()
//   val cwdrGson: Gson
class CwdrRepositoryImpl : CwdrRepository {
    override suspend fun getMainData(): Result<CwdrMainDataRsp> {
        val caller = "getMainData"

        try {
            updateToken()
            var url = CwdrServerUrls.getMainData
            val params = emptyMap<String, String>()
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
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
            // When the error handler accepts an error, the response falls back to "{}", then "[]"
            val rsp = try {
                // use closes the response on every branch, including when an error is thrown.
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    } else if (body.isBlank()) {
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body is parsed as JSON if the Content-Type mentions json, or if the
                        // body starts with "{" or "[" after leading whitespace; "text/html" with
                        // "<html>" fails both checks.
                        if (!contentType.contains("json", ignoreCase = true)
                            && !body.trimStart().startsWith("{")
                            && !body.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            try {
                                globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                            } catch (e: Exception) {
                                globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                            }
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(body, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException thrown above when the handler declined it lands here too, so the
                // handler sees that same error a second time; any other exception is wrapped with
                // its message and cause.
                val error = if (e is NetException) e else NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                }
            }
            val apiResult = toBaseResult(rsp, caller) {
                updateToken()
            }
            if (apiResult.isFailure) {
                // A failure holds no value, so the unchecked cast only changes the type parameter.
                @Suppress("UNCHECKED_CAST")
                return apiResult as Result<CwdrMainDataRsp>
            }
            @Suppress("UNCHECKED_CAST")
            return runCatching {
                // A null value from toBaseResult gives a success that holds null.
                apiResult.getOrNull()?.let { value ->
                    try {
                        // The untyped value from toBaseResult goes to JSON and back so that
                        // cwdrGson can build the typed CwdrMainDataRsp.
                        val json = cwdrGson.toJson(value)
                        val response = cwdrGson.fromJson<CwdrMainDataRsp>(json, object : TypeToken<CwdrMainDataRsp>() {}.type)
                        response
                    } catch (e: Exception) {
                        ALog.e("CWDR $caller: 数据解析失败", e.message.toString())
                        // runCatching returns this as a failure, so it never reaches the outer
                        // catch.
                        throw CwdrError.ServerError(-2, "CWDR $caller: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<CwdrMainDataRsp>

        } catch (e: Exception) {
            // Every exception ends here as a failed Result, including errors the handler declined.
            ALog.e("CWDR $caller: 网络异常", e.message.toString())
            return Result.failure(e)
        }
    }
}
