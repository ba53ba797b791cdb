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
import com.miterix.domain.cwdr.model.req.TempRefundMoneyReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import okhttp3.Request
import java.util.TreeMap

class CwdrRepositoryImpl : CwdrRepository {

    /**
     * Refreshes the token, sends the refund request as a GET with sorted query
     * parameters and converts the response data with [cwdrGson].
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun tempRefundMoney(req: TempRefundMoneyReq): Result<String> {
        try {
            // The token is refreshed before every refund request.
            updateToken()
            // 临时退款使用 GET 请求
            // Query 参数按字母序排序
            val url = CwdrServerUrls.refundMoney
            val jsonReq = globalGson.toJson(req)
            val params: Map<String, Any?> =
                globalGson.fromJson(jsonReq, object : TypeToken<Map<String, Any?>>() {}.type)
            // TreeMap orders keys by natural String order, which gives the alphabetical query
            // order the endpoint expects. The keys come from JSON object field names, so none is
            // null.
            val sortedParams = TreeMap(params)

            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", sortedParams.toJson())
            }

            val fullUrl = if (sortedParams.isNotEmpty()) {
                val queryString = sortedParams.encodeQuery()
                // If the base URL already carries a query, the parameters are appended with "&"
                // instead of starting a second "?".
                val separator = if (url.contains("?")) "&" else "?"
                "$url${separator}$queryString"
            } else {
                url
            }

            val request = Request.Builder().url(fullUrl).get().build()

            val rsp: CwdrBaseRsp<String> = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    val parsed = if (!response.isSuccessful) {
                        val msg = buildHttpErrorMessage(response.code, body)
                        val netExceptionMsg = NetException(request, msg, null)
                        val handled = HttpUtils.globalNetExceptionHandler.invoke(request, netExceptionMsg)
                        // A handler that returns true suppresses the error, and an empty response
                        // object is returned in place of the body.
                        if (!handled) throw netExceptionMsg
                        try {
                            // "{}" is tried first. "[]" is only a fallback if the object form
                            // cannot be deserialized.
                            globalGson.fromJson<CwdrBaseRsp<String>>("{}", object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp<String>>("[]", object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                        }
                    } else if (body.isBlank()) {
                        try {
                            globalGson.fromJson<CwdrBaseRsp<String>>("{}", object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp<String>>("[]", object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                        }
                    } else {
                        val ct = response.header("Content-Type").orEmpty()
                        if (!ct.contains("json", ignoreCase = true)) {
                            // A body starting with "{" or "[" is still parsed as JSON even when
                            // Content-Type does not say json.
                            if (!body.trimStart().startsWith("{") && !body.trimStart().startsWith("[")) {
                                val msg = NetException(request, "Non-JSON response. Content-Type=$ct, body=$body", null)
                                val handled = HttpUtils.globalNetExceptionHandler.invoke(request, msg)
                                if (!handled) throw msg
                                try {
                                    globalGson.fromJson<CwdrBaseRsp<String>>("{}", object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                                } catch (e: Exception) {
                                    globalGson.fromJson<CwdrBaseRsp<String>>("[]", object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                                }
                            } else {
                                globalGson.fromJson<CwdrBaseRsp<String>>(body, object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                            }
                        } else {
                            globalGson.fromJson<CwdrBaseRsp<String>>(body, object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                        }
                    }
                    parsed
                }
            } catch (e: Exception) {
                // NetExceptions are passed on as they are; any other failure is wrapped so the
                // handler always receives a NetException.
                val netException = if (e is NetException) e else NetException(request, e.message, e)
                val handled = HttpUtils.globalNetExceptionHandler.invoke(request, netException)
                if (!handled) throw netException
                try {
                    globalGson.fromJson<CwdrBaseRsp<String>>("{}", object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp<String>>("[]", object : TypeToken<CwdrBaseRsp<String>>() {}.type)
                }
            }

            val result = toBaseResult(rsp, "tempRefundMoney") { updateToken() }
            return result.mapCatching { data ->
                data?.let {
                    try {
                        // The data goes through cwdrGson to and from JSON, so it is converted with
                        // that instance's settings rather than globalGson's.
                        cwdrGson.fromJson<String>(cwdrGson.toJson(it), object : TypeToken<String>() {}.type)
                    } catch (e: Exception) {
                        ALog.e("CWDR tempRefundMoney: 数据解析失败", e.message.toString())
                        // Inside mapCatching, this throw becomes a failed Result with code -2
                        // instead of escaping.
                        throw CwdrError.ServerError(-2, "CWDR tempRefundMoney: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<String>
        } catch (e: Exception) {
            ALog.e("CWDR tempRefundMoney: 网络异常", e.message.toString())
            return Result.failure(e)
        }
    }
}
