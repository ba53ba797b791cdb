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
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import okhttp3.Request

class CwdrRepositoryImpl(
) : CwdrRepository {

    /**
     * 发送短信验证码
     */
    override suspend fun sendCode(phone: String) {
        try {
            updateToken()

            val type = object : TypeToken<CwdrBaseRsp>() {}.type

            // Fallback response used when the global handler swallows a failure
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", type)
            } catch (e: Exception) {
                globalGson.fromJson("[]", type)
            }

            var url = CwdrServerUrls.sendCode
            val params: Map<String, String> = hashMapOf("mobile" to phone)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = encodeQuery(params)
                url = buildString {
                    append(url)
                    // A URL that already has a query string gets the encoded parameters joined
                    // with "&".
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
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // Accept the body as JSON if the header says so or it looks like JSON
                        if (!contentType.contains("json", true)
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
                            globalGson.fromJson<CwdrBaseRsp>(body, type)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException thrown inside the block above also lands here and goes through
                // the global handler a second time. Other exceptions are wrapped so the handler
                // always receives a NetException.
                val error = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                emptyRsp()
            }

            rsp.toBaseResult("sendCode") {
                updateToken()
            }
        } catch (e: Exception) {
            // Every exception ends here, including the ones rethrown above and any from
            // toBaseResult, so sendCode never throws and callers cannot tell that it failed.
            ALog.e("CWDR sendCode: 网络异常", e.message.toString())
        }
    }


}
