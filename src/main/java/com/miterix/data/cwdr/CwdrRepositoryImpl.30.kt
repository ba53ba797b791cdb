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
import com.miterix.domain.cwdr.model.rsp.CwdrVersionRsp
import okhttp3.Request

class CwdrRepositoryImpl : CwdrRepository {

    //    ============================
//    2、机床版本信息
//    ============================
    /**
     * 机床版本信息
     * @param machineType 机床类型 (bas)
     * @return Result<CwdrVersionRsp?>
     */
    override suspend fun getVersionData(machineType: String): Result<CwdrVersionRsp?> {
        return try {
            updateToken()
            var url = CwdrServerUrls.getVersionData
            // region 构造查询参数
            val params: Map<String, Any?> = hashMapOf<String, Any?>(
                "bas" to machineType,
            )
            // endregion
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = encodeQuery(params)
                url = buildString {
                    append(url)
                    // Use "&" when the base URL already carries a query string, so the base query
                    // is kept and there is never a second "?".
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()

            // 空响应或被全局处理器吞掉的错误时，返回一个空对象
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
            // Tries an empty object first and falls back to an empty array only if Gson rejects
            // "{}" for this type.
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            // Each error path consults the global handler. If it handles the error, an empty
            // response goes on to the business-code check; otherwise the exception is thrown.
            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val netException = NetException(
                            request,
                            buildHttpErrorMessage(response.code, body),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                            throw netException
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // Rejected only when both checks fail. A "text/plain" reply whose body
                        // starts with "{" is still parsed as JSON.
                        if (!contentType.contains("json", ignoreCase = true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
                        ) {
                            val netException = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                                throw netException
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson(body, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException thrown inside the try is passed on as it is rather than wrapped
                // again. Other errors, such as Gson parse failures, keep their cause.
                val netException = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                emptyRsp()
            }

            // 业务错误码处理
            val toBaseResult = rsp.toBaseResult("getVersionData") { updateToken() }
            toBaseResult.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<CwdrVersionRsp>() {}.type
                        // Round-trips the generic data through JSON to turn it into
                        // CwdrVersionRsp.
                        val json = getCwdrGson().toJson(data)
                        getCwdrGson().fromJson<CwdrVersionRsp>(json, type)
                    } catch (e: Exception) {
                        // 数据转换失败
                        ALog.e(
                            "CWDR getVersionData: 数据解析失败",
                            e.message.toString()
                        )
                        // mapCatching turns this throw into a failed Result.
                        throw CwdrError.ServerError(-2, "CWDR getVersionData: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            // Any exception becomes Result.failure, so nothing is thrown to the caller.
            ALog.e("CWDR getVersionData: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    /**
     * 先刷新 token，再执行 [block]
     */
    private suspend inline fun <T> safeCall(block: suspend () -> T): T {
        updateToken()
        return block()
    }

}
