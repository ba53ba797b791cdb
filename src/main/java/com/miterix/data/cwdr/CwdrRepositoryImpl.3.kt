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

    // Reports the outcome of an order to the server after refreshing the token
    @Suppress("UNCHECKED_CAST")
    override suspend fun changeOrderStatus(
        orderId: String,
        errmsg: String?,
        success: Boolean
    ): Result<String> {
        return try {
            // The token is refreshed before the URL is built, so the request carries the current
            // token.
            updateToken()
            var url = CwdrServerUrls.changeOrderStatus
            val params = hashMapOf(
                "code" to if (success) "0" else "1",
                "order_id" to orderId,
                "return_msg" to (errmsg ?: "充值失败")
            )
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                url = buildString {
                    append(url)
                    // Use "&" when the base URL already has a query string, so the existing
                    // parameters are kept.
                    append(if (url.contains("?")) "&" else "?")
                    append(encodeQuery(params))
                }
            }
            val request = Request.Builder().url(url).get().build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // Fallback value: an empty object, or an empty array if the object cannot be parsed
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        // If the global handler returns true, the error counts as handled and the
                        // call continues with an empty response instead of throwing.
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body is parsed if the Content-Type mentions json or the body starts
                        // with "{" or "[". Otherwise it is treated as an error.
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
                            emptyRsp()
                        } else {
                            globalGson.fromJson(body, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // Other exceptions are wrapped in NetException so the global handler always
                // receives that type.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                emptyRsp()
            }

            val result = toBaseResult(rsp, "changeOrderStatus") { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        // The data is round-tripped through cwdrGson to coerce it to String. A
                        // parse failure becomes ServerError with code -2.
                        cwdrGson.fromJson<String>(cwdrGson.toJson(data), object : TypeToken<String>() {}.type)
                    } catch (e: Exception) {
                        ALog.e("CWDR changeOrderStatus: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR changeOrderStatus: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            }
            result as Result<String>
        } catch (e: Exception) {
            ALog.e("CWDR changeOrderStatus: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

}
