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
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.req.UpdateTokenReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.cwdr.model.rsp.CwdrUpdateTokenRsp
import okhttp3.Request
import java.util.TreeMap

class CwdrRepositoryImpl : CwdrRepository {
    /**
     * 刷新 CWDR 业务 token
     *
     * 成功后将新 token 写入 [Config.token] 并更新请求头 token。
     */
    override suspend fun updateToken() {
        // token 获取后 6960000 毫秒内视为有效
        if (System.currentTimeMillis() - Config.tokenGetTime < 6960000L) {
            // The token is under 116 minutes old (6,960,000 ms).
            ALog.i("CWDR updateToken: token 有效")
            return
        }
        val tag = "updateToken"
        try {
            var url = CwdrServerUrls.updToken
            val reqMap: Map<String, Any?> = globalGson.fromJson(
                globalGson.toJson(UpdateTokenReq()),
                object : TypeToken<Map<String, Any?>>() {}.type
            )
            // TreeMap sorts the keys, so the query string has the same order on every call.
            val params: Map<String, Any?> = TreeMap(reqMap)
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

            // 请求失败被全局异常处理器放行时，降级为空对象（或空数组）
            fun emptyRsp(): CwdrBaseRsp? = try {
                // "[]" is tried only if "{}" cannot be parsed into CwdrBaseRsp.
                globalGson.fromJson<CwdrBaseRsp?>("{}", object : TypeToken<CwdrBaseRsp?>() {}.type)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp?>("[]", object : TypeToken<CwdrBaseRsp?>() {}.type)
            }

            val rsp: CwdrBaseRsp? = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val netException = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        // When the global handler returns true the error is swallowed and an empty
                        // response is used; when it returns false the exception propagates.
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                            throw netException
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        // The body counts as JSON if Content-Type mentions json (any case), or if
                        // it starts with { or [ after leading whitespace.
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", true)
                            && !body.trimStart().startsWith("{")
                            && !body.trimStart().startsWith("[")
                        ) {
                            val netException = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                                throw netException
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp?>(body, object : TypeToken<CwdrBaseRsp?>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException thrown inside the call arrives here and is passed on unwrapped;
                // any other exception is wrapped with itself as the cause.
                val netException = if (e is NetException) e else NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                    throw netException
                }
                emptyRsp()
            }

            val result = toBaseResult(rsp, tag) { null }.mapCatching { data ->
                if (data == null) {
                    null
                } else {
                    try {
                        val type = object : TypeToken<CwdrUpdateTokenRsp?>() {}.type
                        // Round-trips data through cwdrGson to turn it into CwdrUpdateTokenRsp; a
                        // parse failure becomes a failed result with code -2.
                        cwdrGson.fromJson<CwdrUpdateTokenRsp?>(cwdrGson.toJson(data), type)
                    } catch (e: Exception) {
                        ALog.e(
                            "CWDR $tag: 数据解析失败",
                            e.message.toString()
                        )
                        throw CwdrError.ServerError(-2, "CWDR $tag: 数据解析失败: ${e.message}")
                    }
                }
            }
            result.onSuccess { data ->
                val token = data?.token
                if (token.isNullOrEmpty()) {
                    ALog.e("CWDR updateToken: 返回成功但 token 为空")
                    // This return leaves updateToken, and token and time stay unchanged, so the
                    // next call tries again.
                    return
                } else {
                    Config.token = token
                    // The timestamp is set only with a non-empty token, so the validity window
                    // starts only after a successful refresh.
                    Config.tokenGetTime = System.currentTimeMillis()
                    // 同步到默认拦截器提供者，使后续业务请求自动携带新 token
                    DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost)["token"] = token
                    ALog.i("CWDR updateToken: 更新成功")
                }
            }
            result.onFailure { ALog.e("CWDR updateToken: 刷新失败: ${it.message}") }
        } catch (e: Exception) {
            // Every failure, including those rethrown by the handler, ends here and is only
            // logged.
            ALog.e("CWDR updateToken: 网络异常", e.message.toString())
        }
    }
}
