package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.valvora.sikcore.extension.globalGson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.encodeQuery
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.cwdr.model.rsp.CwdrMqttInfoRsp
import javax.inject.Inject
import okhttp3.Request

class CwdrRepositoryImpl @Inject constructor(
) : CwdrRepository {

    val cwdrGson = Gson()
    override suspend fun getMqttInfo(): Result<CwdrMqttInfoRsp> {
        return try {
            updateToken()
            var url = CwdrServerUrls.getMqttInfo
            val params = emptyMap<String, Any?>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = params.encodeQuery()
                url = StringBuilder()
                    .append(url)
                    .append(if (url.contains("?")) "&" else "?")
                    .append(query)
                    .toString()
            }
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            // When the global handler swallows an error, an empty object (or array) is parsed instead
            val rsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        // The global handler swallowed the error, so a default response is parsed
                        // from "{}". If CwdrBaseRsp cannot be read from an object, "[]" is tried
                        // instead.
                        try {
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
                        // A body counts as JSON if either the Content-Type mentions "json" or the
                        // trimmed body starts with "{" or "[". For example, "text/plain" with body
                        // "{...}" is still parsed. A JSON Content-Type with an HTML body is passed
                        // to Gson, which throws, and the outer catch handles it.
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
                // A NetException passes through unchanged. Any other exception, such as an IO or
                // Gson parse failure, is wrapped together with the request.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                }
            }
            val name = "getMqttInfo"
            @Suppress("UNCHECKED_CAST")
            rsp.toBaseResult(name) { updateToken() }
                .mapCatching { data ->
                    data?.let {
                        try {
                            val type = object : TypeToken<CwdrMqttInfoRsp>() {}.type
                            // Re-serialising and parsing again converts the generically typed data
                            // into CwdrMqttInfoRsp.
                            val json = cwdrGson.toJson(it)
                            cwdrGson.fromJson<CwdrMqttInfoRsp>(json, type)
                        } catch (e: Exception) {
                            // A conversion failure becomes ServerError with code -2, so the Result
                            // fails instead of carrying partial data.
                            ALog.e("CWDR $name: 数据解析失败", e.message.toString())
                            throw CwdrError.ServerError(-2, "CWDR $name: 数据解析失败: ${e.message}")
                        }
                    }
                } as Result<CwdrMqttInfoRsp>
        } catch (e: Exception) {
            // Every exception, including errors the global handler rethrows, is returned as
            // Result.failure and does not propagate.
            ALog.e(
                "CWDR getMqttInfo: 网络异常",
                e.message.toString()
            )
            Result.failure(e)
        }
    }

}
