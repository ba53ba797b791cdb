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
import com.miterix.domain.cwdr.model.req.TotalAllCountReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

class CwdrRepositoryImpl : CwdrRepository {

    override suspend fun totalAllCount(totalAllCountReq: TotalAllCountReq?): Result<String?> {
        return try {
            updateToken()
            val keyRequest = CwdrServerUrls.totalAllCount

            // A null request still sends an empty JSON object, so the server always gets a JSON
            // body.
            val json = if (totalAllCountReq == null) "{}" else globalGson.toJson(totalAllCountReq)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", keyRequest)
                Log.i("HttpExtension", json)
            }
            val mediaType = "application/json; charset=utf-8".toMediaType()

            val body = json.toRequestBody(mediaType)
            val request = Request.Builder()
                .url(keyRequest)
                .post(body)
                .build()

            // A NetException thrown inside this block reaches the catch below unchanged, so the
            // global handler gets a second chance at the same instance.
            val result = try {
                HttpUtils.apiClient.newCall(request).execute()
                    .use { response ->
                        val text = response.body?.string() ?: ""
                        if (!response.isSuccessful) {
                            val msg = buildHttpErrorMessage(response.code, text)
                            val e2 = NetException(request, msg, null)
                            val handled = HttpUtils.globalNetExceptionHandler.invoke(request, e2)
                            if (handled) {
                                try {
                                    // Handled errors become an empty response object. An object
                                    // literal is tried first, and an array literal is the fallback
                                    // if Gson rejects it.
                                    globalGson.fromJson<CwdrBaseRsp>(
                                        "{}", object : TypeToken<CwdrBaseRsp>() {}.type
                                    )
                                } catch (_: Exception) {
                                    globalGson.fromJson<CwdrBaseRsp>(
                                        "[]", object : TypeToken<CwdrBaseRsp>() {}.type
                                    )
                                }
                            } else {
                                throw e2
                            }
                        } else {
                            // 响应可能是"纯文本"，导致 Gson 解析失败。
                            // 这里先按 Content-Type 或响应体特征做兜底。
                            if (text.isNotBlank()) {
                                val contentType = response.header("Content-Type") ?: ""
                                // A body counts as JSON if the Content-Type says so or the text
                                // starts with a brace or bracket. Plain text therefore goes
                                // through the handler instead of failing inside Gson.
                                if (!contentType.contains("json", ignoreCase = true) &&
                                    !text.trimStart().startsWith("{") &&
                                    !text.trimStart().startsWith("[")
                                ) {
                                    val e2 = NetException(
                                        request,
                                        "Non-JSON response. Content-Type=$contentType, body=${text}",
                                        null
                                    )
                                    val handled =
                                        HttpUtils.globalNetExceptionHandler.invoke(request, e2)
                                    if (handled) {
                                        try {
                                            globalGson.fromJson<CwdrBaseRsp>(
                                                "{}",
                                                object : TypeToken<CwdrBaseRsp>() {}.type
                                            )
                                        } catch (_: Exception) {
                                            globalGson.fromJson<CwdrBaseRsp>(
                                                "[]",
                                                object : TypeToken<CwdrBaseRsp>() {}.type
                                            )
                                        }
                                    } else {
                                        throw e2
                                    }
                                } else {
                                    globalGson.fromJson<CwdrBaseRsp>(
                                        text,
                                        object : TypeToken<CwdrBaseRsp>() {}.type
                                    )
                                }
                            } else {
                                // A successful response with a blank body is treated like a
                                // handled error and gives an empty response object.
                                try {
                                    globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                                }
                            }
                        }
                    }
            } catch (e: Exception) {
                // Other exceptions are wrapped and keep the original as the cause.
                val netEx = (e as? NetException) ?: NetException(request, e.message, e)
                val handled = HttpUtils.globalNetExceptionHandler.invoke(request, netEx)
                if (handled) {
                    try {
                        globalGson.fromJson<CwdrBaseRsp>(
                            "{}", object : TypeToken<CwdrBaseRsp>() {}.type
                        )
                    } catch (_: Exception) {
                        globalGson.fromJson<CwdrBaseRsp>(
                            "[]", object : TypeToken<CwdrBaseRsp>() {}.type
                        )
                    }
                } else {
                    throw netEx
                }
            }
            val baseResult = toBaseResult(result, "totalAllCount") { updateToken() }
            if (baseResult.isFailure) {
                // A failed Result always carries its exception, so the non-null assertion holds.
                return Result.failure(baseResult.exceptionOrNull()!!)
            }

            val data = baseResult.getOrNull()

            // runCatching turns the ServerError thrown below into a failed Result instead of
            // letting it reach the outer catch. Null data gives a successful Result holding null.
            runCatching {
                if (data != null) {
                    try {
                        val dataType = object : TypeToken<String>() {}.type
                        // The data is serialized and read back so that whatever shape the server
                        // sent comes out as a String.
                        val dataJson = cwdrGson.toJson(data)
                        cwdrGson.fromJson<String>(dataJson, dataType)
                    } catch (e: Exception) {
                        ALog.e("CWDR totalAllCount: 数据解析失败", e.message.toString())
                        // Parse failures use code -2.
                        throw CwdrError.ServerError(
                            -2,
                            "CWDR totalAllCount: 数据解析失败: ${e.message}"
                        )
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // This also catches failures from updateToken and unhandled network errors, and
            // returns them as a failed Result.
            ALog.e("CWDR totalAllCount: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

}
