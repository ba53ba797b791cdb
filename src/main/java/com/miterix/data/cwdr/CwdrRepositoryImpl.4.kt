package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.getGlobalGson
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

    @Suppress("UNCHECKED_CAST")
    override suspend fun getStoreActivity(): Result<String> {
        return try {
            updateToken()
            var url = CwdrServerUrls.getStoreActivity
            val params = emptyMap<String, Any?>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = params.encodeQuery()
                url = buildString {
                    append(url)
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
            // When the global handler swallows an error, an empty object (or array) is parsed instead
            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyString = response.body?.string() ?: ""
                    if (response.isSuccessful) {
                        if (bodyString.isBlank()) {
                            try {
                                getGlobalGson().fromJson<CwdrBaseRsp>("{}", rspType)
                            } catch (e: Exception) {
                                getGlobalGson().fromJson<CwdrBaseRsp>("[]", rspType)
                            }
                        } else {
                            val contentType = response.header("Content-Type") ?: ""
                            // The body counts as JSON if the Content-Type mentions json or the
                            // trimmed text starts with { or [; only when all three fail is it
                            // rejected.
                            if (!contentType.contains("json", true) &&
                                !bodyString.trimStart().startsWith("{") &&
                                !bodyString.trimStart().startsWith("[")
                            ) {
                                val error = NetException(
                                    request,
                                    "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                    null
                                )
                                // The global handler returning false means the error is rethrown;
                                // the outer catch then passes this same NetException to the
                                // handler a second time before giving up.
                                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                    throw error
                                }
                                try {
                                    getGlobalGson().fromJson<CwdrBaseRsp>("{}", rspType)
                                } catch (e: Exception) {
                                    getGlobalGson().fromJson<CwdrBaseRsp>("[]", rspType)
                                }
                            } else {
                                getGlobalGson().fromJson<CwdrBaseRsp>(bodyString, rspType)
                            }
                        }
                    } else {
                        val error = NetException(
                            request,
                            buildHttpErrorMessage(response.code, bodyString),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            getGlobalGson().fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            getGlobalGson().fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // Any other failure, such as IO or a Gson parse error, is wrapped so the handler
                // always receives a NetException; an existing NetException is reused as is.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                try {
                    getGlobalGson().fromJson<CwdrBaseRsp>("{}", rspType)
                } catch (e2: Exception) {
                    getGlobalGson().fromJson<CwdrBaseRsp>("[]", rspType)
                }
            }
            // A null data stays null inside a success result, and the unchecked cast lets it
            // through as Result<String>.
            toBaseResult(rsp, "getStoreActivity") { updateToken() }.mapCatching { data ->
                if (data != null) {
                    // Data is round-tripped through cwdrGson to coerce it to String; a failure
                    // becomes ServerError code -2, which mapCatching turns into a failed Result.
                    try {
                        val type = object : TypeToken<String>() {}.type
                        val json = cwdrGson.toJson(data)
                        cwdrGson.fromJson<String>(json, type)
                    } catch (e: Exception) {
                        ALog.e(
                            "CWDR getStoreActivity: 数据解析失败",
                            e.message.toString()
                        )
                        throw CwdrError.ServerError(
                            -2,
                            "CWDR getStoreActivity: 数据解析失败: ${e.message}"
                        )
                    }
                } else {
                    null
                }
            } as Result<String>
        } catch (e: Exception) {
            // Every escaping exception, including a rethrown NetException, is returned as
            // Result.failure rather than thrown.
            ALog.e("CWDR getStoreActivity: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }
}
