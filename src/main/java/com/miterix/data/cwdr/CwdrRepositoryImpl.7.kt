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
import com.tencent.mmkv.MMKV
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBaiduVoiceSNRsp
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.entity.AdItemModel
import okhttp3.Request

class CwdrRepositoryImpl : CwdrRepository {

    @Suppress("UNCHECKED_CAST")
    override suspend fun getBaiduVoiceSN(): Result<CwdrBaiduVoiceSNRsp> {
        return try {
            updateToken()
            var url = CwdrServerUrls.getTtsSN
            val params = emptyMap<String, Any?>()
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
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
            val result = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        // A false return means the handler did not take the error, so it is
                        // thrown; otherwise the call goes on with an empty response.
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            // An empty response is parsed from "{}", with "[]" as the fallback if
                            // that parse throws.
                            globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    } else if (body.isBlank()) {
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body counts as JSON if Content-Type contains "json" in any case, or
                        // if the body starts with "{" or "[" after leading whitespace.
                        if (!contentType.contains("json", true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
                        ) {
                            val error = NetException(request, "Non-JSON response. Content-Type=$contentType, body=$body", null)
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            try {
                                globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                            } catch (e: Exception) {
                                globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                            }
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(body, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException thrown above also lands here, so the handler sees it a second
                // time. Any other exception is wrapped first.
                val netException = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                }
            }
            // On success the data is written out and read back with getCwdrGson() as
            // CwdrBaiduVoiceSNRsp. A parse failure becomes ServerError with code -2. Null data
            // stays null despite the declared type, because the cast is unchecked.
            toBaseResult(result, "getBaiduVoiceSN") { updateToken() }.mapCatching { data ->
                data?.let {
                    try {
                        val type = object : TypeToken<CwdrBaiduVoiceSNRsp>() {}.type
                        val json = getCwdrGson().toJson(it)
                        getCwdrGson().fromJson<CwdrBaiduVoiceSNRsp>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR getBaiduVoiceSN: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR getBaiduVoiceSN: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<CwdrBaiduVoiceSNRsp>
        } catch (e: Exception) {
            // Every exception here, including one rethrown after the handler declines it, is
            // returned as Result.failure rather than thrown.
            ALog.e("CWDR getBaiduVoiceSN: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    override fun queryAdData(): List<AdItemModel> {
        // A missing key decodes to "[]", which gives an empty list.
        val json = (MMKV.defaultMMKV().decodeString("KEY_CWDR_AD", "[]") as String)
            .let { if (it.startsWith("{")) "[]" else it } // 以 { 开头的缓存不是列表，按空列表处理
        return globalGson.fromJson(json, object : TypeToken<List<AdItemModel>>() {}.type)
    }

}
