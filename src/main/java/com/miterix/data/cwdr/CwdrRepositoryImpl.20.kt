package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.req.CwdrCancelCardReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CwdrRepositoryImpl : CwdrRepository {

    /**
     * 注销卡片：先刷新 token，再提交请求，并把基础响应转换为 [CwdrCancelCardRsp]
     */
    override suspend fun cancelWriteOffCard(cwdrCancelCardReq: CwdrCancelCardReq?): Result<CwdrCancelCardRsp?> {
        return try {
            // A failed token refresh throws before any request and ends as Result.failure below.
            updateToken()

            val url = CwdrServerUrls.newCancelCard
            // A null request is sent as an empty JSON object.
            val json = cwdrCancelCardReq?.let { globalGson.toJson(it) } ?: "{}"
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", json)
            }
            val request = Request.Builder()
                .url(url)
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()

            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
            // 无法解析响应时的兜底结果：先按空对象解析，失败再按空数组解析
            fun fallback(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            val httpRsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val text = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, text), null)
                        // A handler returning true swallows the error and the call proceeds with
                        // the fallback response; false rethrows it.
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                            throw error
                        }
                        fallback()
                    } else if (text.isBlank()) {
                        fallback()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // Treated as non-JSON only when the Content-Type lacks "json" and the body
                        // starts with neither "{" nor "[".
                        if (!contentType.contains("json", ignoreCase = true) &&
                            !text.trimStart().startsWith("{") &&
                            !text.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$text",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                                throw error
                            }
                            fallback()
                        } else {
                            globalGson.fromJson(text, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException rethrown at 55 or 72 is caught here as well, so the handler is
                // invoked a second time with the same error.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                    throw error
                }
                fallback()
            }

            val baseResult = toBaseResult(httpRsp, "cancelWriteOffCard") { updateToken() }
            baseResult.mapCatching { data ->
                data?.let {
                    try {
                        // Data is round-tripped through JSON to get the typed response; a failure
                        // becomes ServerError -2, which mapCatching turns into a failed Result.
                        val json = cwdrGson.toJson(it)
                        cwdrGson.fromJson<CwdrCancelCardRsp>(json, object : TypeToken<CwdrCancelCardRsp>() {}.type)
                    } catch (e: Exception) {
                        ALog.e("CWDR cancelWriteOffCard: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR cancelWriteOffCard: 数据解析失败: ${e.message}")
                    }
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR cancelWriteOffCard: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

}
