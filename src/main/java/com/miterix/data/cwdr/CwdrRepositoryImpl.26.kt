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
import com.miterix.domain.cwdr.model.rsp.CwdrPointRsp
import okhttp3.Request

class CwdrRepositoryImpl : CwdrRepository {

    // ==================== CWDR 点位服务 ====================

    override suspend fun getDs(): Result<CwdrPointRsp?> {
        try {
            updateToken()
            var url = CwdrServerUrls.getDs
            val params = emptyMap<String, String>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            // params is always empty here, so the URL is never changed and no query string is
            // added.
            if (params.isNotEmpty()) {
                val query = encodeQuery(params)
                url = buildString {
                    append(url)
                    // Uses "&" when the URL already carries a query, e.g. "a?x=1" becomes
                    // "a?x=1&k=v".
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()
            val rsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        // If the global handler does not claim the error, it is thrown. Otherwise
                        // the call falls back to an empty response: "{}" first, then "[]" if "{}"
                        // does not parse.
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        // Handled error: fall back to an empty object, then an empty array
                        try {
                            getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else if (body.isBlank()) {
                        try {
                            getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else {
                        // Only non-JSON when both checks fail. Content-Type "text/plain" with body
                        // "{...}" is still parsed, but "text/html" with "<html>" is not.
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", ignoreCase = true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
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
                                getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (e: Exception) {
                                getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            getGlobalGson().fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                // NetExceptions thrown above land here unchanged and go to the handler a second
                // time.
                val netException = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                try {
                    getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                } catch (e: Exception) {
                    getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                }
            }
            return rsp.toBaseResult("getDs") { updateToken() }.mapCatching { data ->
                // 手动解析：用 CwdrPointRsp 类型解析 data
                if (data != null) {
                    try {
                        val type = object : TypeToken<CwdrPointRsp>() {}.type
                        // data is not typed as CwdrPointRsp, so it is written back to JSON and
                        // read again as that type.
                        val json = getCwdrGson().toJson(data)
                        getCwdrGson().fromJson<CwdrPointRsp>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR getDs: 数据解析失败", e.message.toString())
                        // Thrown inside mapCatching, so this becomes a failed Result, not an
                        // exception.
                        throw CwdrError.ServerError(-2, "CWDR getDs: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // Catches anything the handler did not absorb, including failures of updateToken, and
            // returns it as a failed Result.
            ALog.e("CWDR getDs: 网络异常", e.message.toString())
            return Result.failure(e)
        }
    }
}
