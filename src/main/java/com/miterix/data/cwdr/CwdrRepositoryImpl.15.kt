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

    override suspend fun checkCode(phone: String, verifyCode: String): Result<String> {
        return try {
            updateToken()
            var requestUrl = CwdrServerUrls.checkCode
            val requestData = hashMapOf(
                "mobile" to phone,
                "code" to verifyCode
            )
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", requestUrl)
                Log.i("HttpExtension", requestData.toJson())
            }
            // 参数拼接到 URL 查询串
            if (requestData.isNotEmpty()) {
                val query = encodeQuery(requestData)
                requestUrl = buildString {
                    append(requestUrl)
                    // Keeps any existing query. For example, "x?a=1" becomes "x?a=1&mobile=...",
                    // and "x" becomes "x?mobile=...".
                    append(if (requestUrl.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(requestUrl).get().build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // 请求失败或响应异常时，交给全局异常处理器决定是否抛出，否则返回默认响应
            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val rawRspJson = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(
                            request,
                            buildHttpErrorMessage(response.code, rawRspJson),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            // The handler accepted the error, so a default response is built
                            // instead: "{}" first, then "[]" if the response type can't be read
                            // from an object.
                            globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    } else if (rawRspJson.isBlank()) {
                        // 处理空响应，返回默认成功响应
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body is parsed as JSON if the Content-Type mentions json in any
                        // case, or the body starts with "{" or "[" after leading whitespace. So a
                        // "text/plain" body of "{...}" is still parsed.
                        if (!contentType.contains("json", ignoreCase = true)
                            && !rawRspJson.trimStart().startsWith("{")
                            && !rawRspJson.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$rawRspJson",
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
                            globalGson.fromJson<CwdrBaseRsp>(rawRspJson, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // An error thrown at 56 or 82 is caught here as well, so the global handler is
                // asked again with the same NetException. Any other exception is wrapped so the
                // handler always gets a NetException.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                } catch (e2: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                }
            }
            val result = rsp.toBaseResult<String>(requestName = "checkCode") {
                updateToken()
            }
            result.mapCatching { data ->
                if (data != null) {
                    try {
                        //TODO 这一步是否应该在底层做？（适配）
                        val type = object : TypeToken<String>() {}.type
                        // Round-trips data through the CWDR Gson to coerce it into a String.
                        val k = getCwdrGson().toJson(data)
                        getCwdrGson().fromJson<String>(k, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR checkCode: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR checkCode: 数据解析失败: ${e.message}")
                    }
                } else {
                    data
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR checkCode: 网络异常",e.message.toString())
            return Result.failure(e)
        }
    }

}
