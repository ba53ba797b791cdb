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

    /**
     * 获取动态二维码链接
     * 参数 idCard：用户身份证
     */
    override suspend fun getDyQr(idCard: String): Result<String> {
        val name = "getDyQr"
        return try {
            updateToken()

            // 请求失败且被全局异常处理器接管时，返回空对象（或空数组）解析结果
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson<CwdrBaseRsp>(
                    "{}",
                    object : TypeToken<CwdrBaseRsp>() {}.type
                )
            } catch (e: Exception) {
                // This is used only when "{}" cannot be parsed into CwdrBaseRsp.
                globalGson.fromJson<CwdrBaseRsp>(
                    "[]",
                    object : TypeToken<CwdrBaseRsp>() {}.type
                )
            }

            var url = CwdrServerUrls.getDyQr
            val map: Map<String, String> = hashMapOf("idCard" to idCard)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", map.toJson())
            }
            if (map.isNotEmpty()) {
                val query = encodeQuery(map)
                url = buildString {
                    append(url)
                    // If the URL already has a query, the parameters are added with "&" instead of
                    // a second "?".
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()

            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""

                    if (!response.isSuccessful) {
                        val exception = NetException(
                            request,
                            buildHttpErrorMessage(response.code, body),
                            null
                        )
                        // A handler that returns true takes over the error, and an empty response
                        // is used in its place. Otherwise the exception is thrown.
                        if (!HttpUtils.globalNetExceptionHandler(request, exception)) {
                            throw exception
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // This is a loose JSON check. A "text/plain" body starting with "{" after
                        // spaces still counts as JSON.
                        val looksJson = contentType.contains("json", ignoreCase = true) ||
                                body.trimStart().startsWith("{") ||
                                body.trimStart().startsWith("[")

                        if (!looksJson) {
                            val exception = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, exception)) {
                                throw exception
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(
                                body,
                                object : TypeToken<CwdrBaseRsp>() {}.type
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException is passed on as it is. Any other exception is wrapped with the
                // request so the handler gets the same type.
                val exception = if (e is NetException) e else NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, exception)) {
                    throw exception
                }
                emptyRsp()
            }

            val result = toBaseResult(rsp, name) { updateToken() }
            @Suppress("UNCHECKED_CAST")
            (result.mapCatching { data ->
                data?.let {
                    try {
                        val type = object : TypeToken<String>() {}.type
                        // The data is written to JSON and read back as a String. Any failure is
                        // reported as ServerError with code -2.
                        val json = getCwdrGson().toJson(it)
                        getCwdrGson().fromJson<String>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR $name: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR $name: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<String>)
        } catch (e: Exception) {
            // Every exception, including one the handler did not take, ends here as a failed
            // Result.
            ALog.e("CWDR $name: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }
}
