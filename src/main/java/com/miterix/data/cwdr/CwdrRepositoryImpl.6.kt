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
import com.miterix.domain.cwdr.model.rsp.CwdrSelfServiceShoppingGoodsRsp
import okhttp3.Request

class CwdrRepositoryImpl : CwdrRepository {

    override suspend fun addGoodsByCode(code: String): Result<CwdrSelfServiceShoppingGoodsRsp> {
        return try {
            updateToken()

            var url = CwdrServerUrls.getTtsSN
            val params = emptyMap<String, String>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = encodeQuery(params)
                url = StringBuilder().append(url)
                    .append(if (url.contains("?")) "&" else "?")
                    .append(query)
                    .toString()
            }
            val request = Request.Builder().url(url).get().build()

            // After a handled error the reply falls back to an empty object,
            // or to an empty array if the object cannot be parsed.
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
            }

            val rsp: CwdrBaseRsp = try {
                // use closes the response even when an exception is thrown inside the block.
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val e = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        // A true return from the handler means it took care of the error, so an
                        // empty reply is used instead of throwing.
                        if (!HttpUtils.globalNetExceptionHandler(request, e)) {
                            throw e
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body counts as JSON if Content-Type mentions json in any letter
                        // case, or if the trimmed body starts with { or [.
                        if (!contentType.contains("json", true)
                            && !body.trimStart().startsWith("{")
                            && !body.trimStart().startsWith("[")
                        ) {
                            val e = NetException(
                                request,
                                "Non-JSON response. Content-Type=" + contentType + ", body=" + body,
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, e)) {
                                throw e
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                // Other exceptions are wrapped so the handler always receives a NetException.
                // NetExceptions thrown inside the block also land here, so the handler is
                // consulted again before any rethrow.
                val netException = if (e is NetException) e else NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                emptyRsp()
            }

            // The base result's data is re-parsed into the goods model.
            val result = toBaseResult(rsp, "addGoodsByCode") { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<CwdrSelfServiceShoppingGoodsRsp>() {}.type
                        // data is written back to JSON and read again as the goods model with
                        // cwdrGson.
                        val json = cwdrGson.toJson(data)
                        cwdrGson.fromJson<CwdrSelfServiceShoppingGoodsRsp>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR addGoodsByCode: 数据解析失败", e.message.toString())
                        // mapCatching turns this into a failed Result with code -2.
                        throw CwdrError.ServerError(-2, "CWDR addGoodsByCode: 数据解析失败: " + e.message)
                    }
                } else {
                    null
                }
            }
            @Suppress("UNCHECKED_CAST")
            result as Result<CwdrSelfServiceShoppingGoodsRsp>
        } catch (e: Exception) {
            ALog.e("CWDR addGoodsByCode: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }
}
