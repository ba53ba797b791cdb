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
import com.miterix.domain.cwdr.model.rsp.CwdrVersionInfoBody
import com.miterix.domain.entity.VersionItemModel
import com.miterix.domain.entity.VersionModel
import com.miterix.shared.common.SharedConstants
import okhttp3.Request

class CwdrRepositoryImpl : CwdrRepository {

    // Fetches the version list for this machine type and maps it to the domain model.
    override suspend fun getVersionInfo(): Result<VersionModel> {
        return try {
            updateToken()
            var getVersionUrl = CwdrServerUrls.getVersionData
            val params = hashMapOf("bas" to SharedConstants.machineType)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", getVersionUrl)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = encodeQuery(params)
                getVersionUrl = buildString {
                    append(getVersionUrl)
                    // Uses "&" when the URL already has a query string, e.g. "a?x=1" becomes
                    // "a?x=1&bas=...".
                    append(if (getVersionUrl.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(getVersionUrl).get().build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // Empty response used when the global handler swallows a request error.
            fun fallbackRsp(): CwdrBaseRsp = try {
                globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
            }

            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyString = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val netException = NetException(
                            request,
                            buildHttpErrorMessage(response.code, bodyString),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                            throw netException
                        }
                        fallbackRsp()
                    } else if (bodyString.isBlank()) {
                        fallbackRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // A body counts as JSON when Content-Type mentions "json" in any case, or
                        // when the body starts with "{" or "[" after leading whitespace.
                        if (!contentType.contains("json", true)
                            && !bodyString.trimStart().startsWith("{")
                            && !bodyString.trimStart().startsWith("[")
                        ) {
                            val netException = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                                throw netException
                            }
                            fallbackRsp()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(bodyString, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException thrown above is caught here too, so it goes through the global
                // handler again before being rethrown.
                val netException = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                fallbackRsp()
            }

            val versionInfoBodyResult = toBaseResult(rsp, "getVersionInfo") { updateToken() }
                .mapCatching { data ->
                    data?.let {
                        try {
                            val versionType = object : TypeToken<CwdrVersionInfoBody>() {}.type
                            // Serialises the untyped data and parses it again to turn it into a
                            // CwdrVersionInfoBody.
                            val dataTemp = getCwdrGson().toJson(it)
                            getCwdrGson().fromJson<CwdrVersionInfoBody>(dataTemp, versionType)
                        } catch (e: Exception) {
                            // Errors thrown here are caught by mapCatching and returned as a
                            // failed Result, not by the outer catch.
                            ALog.e("CWDR getVersionInfo: 数据解析失败", e.message.toString())
                            // 使用 CwdrError 包装异常
                            throw CwdrError.ServerError(-2, "CWDR getVersionInfo: 数据解析失败: ${e.message}")
                        }
                    }
                }

            versionInfoBodyResult.map { versionBody ->
                if (versionBody == null || versionBody.list.isNullOrEmpty()) {
                    VersionModel()
                } else {
                    val entity = versionBody.list!!.map { dto ->
                        VersionItemModel(
                            versionId = dto.versionId,
                            version = dto.version,
                            type = dto.type,
                            createTime = dto.create_time,
                            url = dto.url,
                            bas = dto.bas
                        )
                    }
                    VersionModel(entity)
                }
            }
        } catch (e: Exception) {
            // Anything escaping above, including a rethrown NetException, is returned as
            // CwdrError.Network.
            ALog.e("CWDR getVersionInfo: 网络异常", e.message.toString())
            Result.failure(CwdrError.Network(e))
        }
    }

}
