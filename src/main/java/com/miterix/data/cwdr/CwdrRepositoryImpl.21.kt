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
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardTypeRsp
import okhttp3.Request

class CwdrRepositoryImpl : CwdrRepository {

	override suspend fun queryWriteOffCardType(): Result<List<CwdrWriteOffCardTypeRsp>?> {
		try {
			updateToken()
			var url = CwdrServerUrls.getNewWriteOffCardType
			val params = mapOf("type" to "OPEN_CARD_TYPE")
			if (HttpUtils.isLoggerInRequest) {
				Log.i("HttpExtension", url)
				Log.i("HttpExtension", params.toJson())
			}
			if (params.isNotEmpty()) {
				val query = encodeQuery(params)
				url = buildString {
					append(url)
					// Use "&" when the URL already carries a query string.
					append(if (url.contains("?")) "&" else "?")
					append(query)
				}
			}
			val request = Request.Builder().url(url).get().build()
			val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
			val requestResult: CwdrBaseRsp = try {
				HttpUtils.apiClient.newCall(request).execute().use { response ->
					val bodyString = response.body?.string() ?: ""
					if (!response.isSuccessful) {
						val error = NetException(request, buildHttpErrorMessage(response.code, bodyString), null)
						// When the global handler accepts the error it returns true, and the call
						// yields an empty response instead of throwing. Otherwise the exception
						// propagates.
						if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
						try {
							// An empty object "{}" is tried first. "[]" is the fallback if the
							// response type cannot be built from an object.
							globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
						} catch (e: Exception) {
							globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
						}
					} else if (bodyString.isBlank()) {
						try {
							globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
						} catch (e: Exception) {
							globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
						}
					} else {
						val contentType = response.header("Content-Type") ?: ""
						// 既非 JSON 的 Content-Type，内容也不像 JSON 时交给全局异常处理
						if (!contentType.contains("json", ignoreCase = true)
							&& !bodyString.trimStart().startsWith("{")
							&& !bodyString.trimStart().startsWith("[")
						) {
							val error = NetException(
								request,
								"Non-JSON response. Content-Type=$contentType, body=$bodyString",
								null
							)
							if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
							try {
								globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
							} catch (e: Exception) {
								globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
							}
						} else {
							globalGson.fromJson<CwdrBaseRsp>(bodyString, rspType)
						}
					}
				}
			} catch (e: Exception) {
				// Non-NetException failures, such as IO or JSON parse errors, are wrapped so the
				// global handler always receives a NetException.
				val netException = e as? NetException ?: NetException(request, e.message, e)
				if (!HttpUtils.globalNetExceptionHandler(request, netException)) throw netException
				try {
					globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
				} catch (e2: Exception) {
					globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
				}
			}
			val result = toBaseResult(requestResult, "queryWriteOffCardType") { updateToken() }
			return result.mapCatching { data ->
				if (data != null) {
					try {
						val listType = object : TypeToken<List<CwdrWriteOffCardTypeRsp>>() {}.type
						// The untyped data is round-tripped through JSON to re-read it as a typed
						// list.
						cwdrGson.toJson(data).let { cwdrGson.fromJson<List<CwdrWriteOffCardTypeRsp>>(it,
							listType) }
					} catch (e: Exception) {
						ALog.e("CWDR queryWriteOffCardType: 数据解析失败", e.message.toString())
						// Conversion failures surface as ServerError with code -2.
						throw CwdrError.ServerError(-2, "CWDR queryWriteOffCardType: 数据解析失败: ${e.message}")
					}
				} else {
					null
				}
			}
		} catch (e: Exception) {
			// Every failure, including rethrown NetExceptions, is returned as Result.failure
			// rather than thrown.
			ALog.e("CWDR queryWriteOffCardType: 网络异常", e.message.toString())
			return Result.failure(e)
		}
	}
}
