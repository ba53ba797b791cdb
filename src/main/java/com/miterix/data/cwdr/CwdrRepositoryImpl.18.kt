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
import com.miterix.domain.cwdr.model.req.DyActiveSucReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * CWDR 仓库实现类
 */
class CwdrRepositoryImpl : CwdrRepository {

    override suspend fun dyActiveSuc(dyActiveSucReq: DyActiveSucReq) {
        try {
            updateToken()

            val url = CwdrServerUrls.dyActiveSuc
            val json = globalGson.toJson(dyActiveSucReq)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", json)
            }
            val request = Request.Builder()
                .url(url)
                .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
                .build()

            val type = object : TypeToken<CwdrBaseRsp>() {}.type

            // 空结果：先按对象解析，失败再按数组解析
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", type)
            } catch (e: Exception) {
                globalGson.fromJson("[]", type)
            }

            val rsp: CwdrBaseRsp = try {
                // execute blocks the calling thread; use closes the response on every path,
                // including when an exception is thrown.
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyStr = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val ex = NetException(request, buildHttpErrorMessage(response.code, bodyStr), null)
                        // The global handler decides: false rethrows, true swallows the error and
                        // continues with an empty response.
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, ex)) throw ex
                        emptyRsp()
                    } else if (bodyStr.isBlank()) {
                        emptyRsp()
                    } else {
                        // A missing header counts as "", leaving only the body's first non-space
                        // character to mark it as JSON.
                        val contentType = response.header("Content-Type") ?: ""
                        // 非 JSON 响应交给全局异常处理
                        if (!contentType.contains("json", ignoreCase = true)
                            && !bodyStr.trimStart().startsWith("{")
                            && !bodyStr.trimStart().startsWith("[")
                        ) {
                            val ex = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyStr",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler.invoke(request, ex)) throw ex
                            emptyRsp()
                        } else {
                            globalGson.fromJson(bodyStr, type)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException thrown above is passed on unchanged; any other failure is wrapped
                // with its message and cause.
                val ex = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler.invoke(request, ex)) throw ex
                emptyRsp()
            }

            toBaseResult(rsp, "dyActiveSuc") {
                updateToken()
            }
        } catch (e: Exception) {
            // Every Exception ends here and is only logged, so callers never see a failure from
            // this call.
            ALog.e("CWDR dyActiveSuc: 网络异常", e.message.toString())
        }
    }
}
