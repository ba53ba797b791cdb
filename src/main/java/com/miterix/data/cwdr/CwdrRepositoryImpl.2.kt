package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.toMap
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.model.req.CwdrCardRechargeRetReq
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp

class CwdrRepositoryImpl : CwdrRepository {

    // Refreshes the token, posts the recharge result as a form and hands the parsed reply to toBaseResult.
    override suspend fun uptCardRechargeRet(cwdrCardRechargeRetReq: CwdrCardRechargeRetReq?) {
        try {
            updateToken()
            toBaseResult(
                run {
                    val req  = cwdrCardRechargeRetReq
                    val url  = com.miterix.domain.cwdr.CwdrServerUrls.uptCardRechargeRet
                    if (HttpUtils.isLoggerInRequest) {
                        Log.i("HttpExtension", url)
                        Log.i("HttpExtension", req.toJson())
                    }
                    val formBuilder = okhttp3.FormBody.Builder()
                    if (req != null) {
                        // Map requests are added entry by entry using toString; other objects are
                        // flattened through toMap.
                        if((req as Any) is Map<*, *>) {
                            (req as Map<*, *>).forEach { (key, value) ->
                                formBuilder.add(key.toString(), value.toString())
                            }
                        } else {
                            // 将对象转为 Map
                            req.toMap().forEach { (key, value) ->
                                formBuilder.add(key, value)
                            }
                        }
                    }
                    val request = okhttp3.Request.Builder()
                        .url(url)
                        .post(formBuilder.build())
                        .build()
            
                    try {
                        // use closes the response after the body has been read.
                        HttpUtils.apiClient.newCall(request).execute().use { response ->
                            val body = response.body?.string().orEmpty()
                            val contentType = response.header("Content-Type").orEmpty()
                            
                            if (!response.isSuccessful) {
                                val e = com.valvora.siknet.http.NetException(request, com.valvora.siknet.http.buildHttpErrorMessage(response.code, body), null)
                                // A false return from the global handler means the error is not
                                // absorbed and is rethrown; on true, an empty reply object is
                                // built instead so toBaseResult still gets a value.
                                if(!(HttpUtils.globalNetExceptionHandler.invoke(request, e))) {
                                    throw e
                                }
                                try {
                                    // If an empty object cannot be read as CwdrBaseRsp, an empty
                                    // list is tried as the fallback.
                                    globalGson.fromJson("{}" , object : TypeToken<CwdrBaseRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson("[]" , object : TypeToken<List<CwdrBaseRsp>>() {}.type)
                                }
                            } else if (body.isBlank()) {
                                // A successful but blank body is treated like an empty reply
                                // rather than a parse error.
                                try {
                                    globalGson.fromJson("{}" , object : TypeToken<CwdrBaseRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson("[]" , object : TypeToken<List<CwdrBaseRsp>>() {}.type)
                                }
                            } else if (contentType.contains("json", true)) {
                                globalGson.fromJson(body ,CwdrBaseRsp::class.java)
                            } else if (body.trimStart().startsWith("{") || body.trimStart().startsWith("[")) {
                                globalGson.fromJson(body ,CwdrBaseRsp::class.java)
                            } else {
                                val e = com.valvora.siknet.http.NetException(request, "Non-JSON response. Content-Type=$contentType, body=$body", null)
                                if(!(HttpUtils.globalNetExceptionHandler.invoke(request, e))) {
                                    throw e
                                }
                                try {
                                    globalGson.fromJson("{}" , object : TypeToken<CwdrBaseRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson("[]" , object : TypeToken<List<CwdrBaseRsp>>() {}.type)
                                }
                            }
                        }
                    } catch (e : Exception) {
                        // Exceptions thrown in the block above land here as well; a NetException
                        // is passed on as is, and anything else is wrapped with its cause.
                        val fe = e as? com.valvora.siknet.http.NetException ?: com.valvora.siknet.http.NetException(request, e.message, e)
                        if(!(HttpUtils.globalNetExceptionHandler.invoke(request, fe))) {
                            throw fe
                        }
                        try {
                            globalGson.fromJson("{}" , object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (_: Exception) {
                            globalGson.fromJson("[]" , object : TypeToken<List<CwdrBaseRsp>>() {}.type)
                        }
                    }
                }
            , "uptCardRechargeRet") { updateToken() }
        } catch (e: Exception) {
            // Every failure, including ones the handler rethrows, stops here and is only logged,
            // so callers never see an exception from this method.
            ALog.e("CWDR uptCardRechargeRet: 网络异常", e.message.toString())
        }
    }

}
