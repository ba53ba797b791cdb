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
import com.miterix.domain.cwdr.model.rsp.CwdrCheckExpiredTimeRsp
import okhttp3.Request

class CwdrRepositoryImpl : CwdrRepository {

    /**
     * 刷新 token 后查询过期时间，返回是否已过期。
     * 解析失败或业务失败时视为未过期，网络异常时返回 [CwdrError.Network]。
     */
    override suspend fun queryExpiredTime(): Result<Boolean> {
        return try {
            updateToken()
            var url = CwdrServerUrls.checkExpiredTime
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
            // On an unusable response the global handler decides whether to throw or fall back to an empty object
            val rsp = try {
                // use closes the response on every path, including the throws inside.
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            // "{}" gives a CwdrBaseRsp with default field values. "[]" is tried
                            // only if that parse throws.
                            globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else if (body.isBlank()) {
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body counts as JSON if Content-Type mentions json or if, after
                        // leading whitespace, it starts with "{" or "[". For example, text/html
                        // with "<html>" is rejected.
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
                                globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (e: Exception) {
                                globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                // Every exception from the call block lands here, including the NetExceptions
                // raised above. Any other exception is wrapped, so the handler always receives a
                // NetException.
                val netException = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    // A rethrown exception reaches the outer catch and becomes
                    // Result.failure(CwdrError.Network).
                    throw netException
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                }
            }
            val apiName = "queryExpiredTime"
            val checkExpiredTimeRsp = toBaseResult(rsp, apiName) { updateToken() }
                .mapCatching { data ->
                    if (data != null) {
                        try {
                            val type = object : TypeToken<CwdrCheckExpiredTimeRsp>() {}.type
                            // Serialising data and parsing it back converts it to
                            // CwdrCheckExpiredTimeRsp by field name, whatever its runtime type.
                            val json = cwdrGson.toJson(data)
                            cwdrGson.fromJson<CwdrCheckExpiredTimeRsp>(json, type)
                        } catch (e: Exception) {
                            ALog.e("CWDR $apiName: 数据解析失败", e.message.toString())
                            throw CwdrError.ServerError(-2, "CWDR $apiName: 数据解析失败: ${e.message}")
                        }
                    } else {
                        null
                    }
                }
                .getOrNull()
            // A failed parse or null data also ends here as "not expired": mapCatching turns the
            // ServerError thrown below into a failure, and getOrNull then yields null.
            Result.success(checkExpiredTimeRsp != null && checkExpiredTimeRsp.isExpired())
        } catch (e: Exception) {
            ALog.e("CWDR queryExpiredTime: 网络异常", e.message.toString())
            Result.failure(CwdrError.Network(e))
        }
    }

}
