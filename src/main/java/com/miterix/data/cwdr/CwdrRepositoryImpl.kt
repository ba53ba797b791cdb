/*
 * Calls a remote HTTP API through HttpUtils.apiClient and turns each reply into a Kotlin Result.
 * Most public methods first call updateToken, which refreshes Config.token only once the stored
 * fetch time is old, then send a GET query, form or JSON body synchronously and sort the reply
 * into HTTP error, blank, non-JSON or JSON parsed by globalGson.
 * HttpUtils.globalNetExceptionHandler decides whether an error is thrown or replaced by an empty
 * CwdrBaseRsp. toBaseResult maps errcode to success or CwdrError, with EventBus posts or a forced
 * token refresh for some codes, and cwdrGson then converts the untyped data into each method's
 * model.
 */
package com.miterix.data.cwdr

import android.util.Log
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.valvora.sikcore.extension.globalGson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.encodeQuery
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.error.CwdrError
import com.miterix.domain.cwdr.model.rsp.CwdrBaseRsp
import com.miterix.domain.cwdr.model.rsp.CwdrMqttInfoRsp
import javax.inject.Inject
import okhttp3.Request
import com.valvora.siknet.http.toMap
import com.miterix.domain.cwdr.model.req.CwdrCardRechargeRetReq
import com.valvora.sikcore.extension.getGlobalGson
import com.valvora.siknet.http.httpGet
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import java.lang.reflect.Type
import com.miterix.domain.cwdr.model.rsp.CwdrSelfServiceShoppingGoodsRsp
import com.tencent.mmkv.MMKV
import com.miterix.domain.cwdr.model.rsp.CwdrBaiduVoiceSNRsp
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.QRTypeItemModel
import com.valvora.sikcore.extension.deleteIfExists
import com.miterix.shared.utils.fromJson
import com.valvora.siknet.http.httpDownloadFile
import com.miterix.domain.cwdr.model.rsp.CwdrAdRsp
import com.miterix.domain.common.config.Config
import com.miterix.domain.cwdr.model.rsp.CwdrBarPointRsp
import com.miterix.domain.cwdr.model.rsp.CwdrCheckExpiredTimeRsp
import com.miterix.domain.cwdr.model.rsp.CwdrVersionInfoBody
import com.miterix.domain.entity.VersionItemModel
import com.miterix.domain.entity.VersionModel
import com.miterix.shared.common.SharedConstants
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.cwdr.model.req.TempRefundMoneyReq
import java.util.TreeMap
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp
import com.miterix.domain.cwdr.model.req.DyActiveSucReq
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.RequestBody.Companion.toRequestBody
import com.miterix.data.cwdr.model.req.CwdrGetChargeQrReq
import com.miterix.data.cwdr.model.rsp.CwdrGetChargeQrRsp
import com.miterix.domain.cwdr.model.req.CwdrChargeQrReq
import com.miterix.domain.cwdr.model.rsp.CwdrChargeQrRsp
import okhttp3.FormBody
import com.miterix.domain.cwdr.model.req.CwdrCancelCardReq
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardTypeRsp
import com.miterix.data.billing.utils.toBillingJsonEncrypt
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.miterix.domain.cwdr.model.req.UpdateTokenReq
import com.miterix.domain.cwdr.model.rsp.CwdrUpdateTokenRsp
import com.miterix.domain.cwdr.model.rsp.CwdrMainDataRsp
import com.miterix.domain.cwdr.model.rsp.CwdrPointRsp
import com.miterix.domain.cwdr.model.req.ConsumeDsReq
import com.miterix.domain.cwdr.model.req.TotalAllCountReq
import com.valvora.siknet.http.httpPostForm
import com.miterix.data.cwdr.model.req.CwdrSaveConfigReq
import com.miterix.domain.cwdr.model.req.SaveConfigReq
import com.miterix.domain.cwdr.model.rsp.CwdrVersionRsp
import com.miterix.domain.entity.PushModel
import org.greenrobot.eventbus.EventBus

class CwdrRepositoryImpl @Inject constructor(
) : CwdrRepository {

    /**
     * A separate plain Gson used only to write toBaseResult's untyped data back to JSON and read
     * it as a concrete model. The envelope itself is parsed with globalGson, so whatever
     * configuration globalGson carries does not apply to this second step.
     */
    val cwdrGson = Gson()
    /**
     * Returns the MQTT connection info. A declined NetException or any other throw before
     * mapCatching ends in the outer catch, a non-zero errcode becomes a failure from toBaseResult,
     * and a conversion error becomes ServerError(-2).
     */
    override suspend fun getMqttInfo(): Result<CwdrMqttInfoRsp> {
        return try {
            updateToken()
            var url = CwdrServerUrls.getMqttInfo
            // The query map is empty, so the join below leaves the URL unchanged; the block only
            // matters if parameters are added to this map.
            val params = emptyMap<String, Any?>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = params.encodeQuery()
                // The separator depends on the base URL: a base ending in 'info' with a=1 becomes
                // 'info?a=1', while a base 'info?x=2' becomes 'info?x=2&a=1'.
                url = StringBuilder()
                    .append(url)
                    .append(if (url.contains("?")) "&" else "?")
                    .append(query)
                    .toString()
            }
            val request = Request.Builder()
                .url(url)
                .get()
                .build()

            // When the global handler swallows an error, an empty object (or array) is parsed instead
            val rsp = try {
                // execute() blocks the calling thread until the reply arrives. use closes the
                // response once the body has been read, and the body is read only once, into a
                // string.
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    // A non-2xx status is turned into a NetException whose message is built from
                    // the status code and the raw body, so both show up in logs and in the
                    // handler.
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else if (body.isBlank()) {
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // The body is rejected only when the header lacks 'json' and the trimmed
                        // body starts with neither '{' nor '['. For example 'text/plain' with
                        // '{"errcode":0}' is still parsed, while 'text/html' with '<html>' is not.
                        if (!contentType.contains("json", ignoreCase = true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            try {
                                globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (e: Exception) {
                                globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            // Gson can still throw here on malformed JSON that merely starts with
                            // a brace; that exception is caught below and wrapped with the
                            // request.
                            globalGson.fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // A NetException, already declined by the handler, is rethrown unchanged. Any
                // other exception, such as an IO or Gson parse failure, is wrapped together with
                // the request.
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                }
            }
            val name = "getMqttInfo"
            // The lambda given to toBaseResult runs only for errcode 1003 or 1004, after
            // tokenGetTime has been set to 0, so updateToken really refreshes. This call still
            // returns a failure, and the caller has to repeat the request to use the new token.
            @Suppress("UNCHECKED_CAST")
            toBaseResult(rsp, name) { updateToken() }
                .mapCatching { data ->
                    data?.let {
                        // data is whatever object Gson built for the untyped field; writing it
                        // back to JSON and reading it as CwdrMqttInfoRsp gives the typed model.
                        // Null data skips the let and stays null inside the success.
                        try {
                            val type = object : TypeToken<CwdrMqttInfoRsp>() {}.type
                            val json = cwdrGson.toJson(it)
                            cwdrGson.fromJson<CwdrMqttInfoRsp>(json, type)
                        } catch (e: Exception) {
                            ALog.e("CWDR $name: 数据解析失败", e.message.toString())
                            // -2 marks a local conversion error and keeps it apart from server
                            // errcodes; mapCatching turns this throw into Result.failure rather
                            // than letting it reach the outer catch.
                            throw CwdrError.ServerError(-2, "CWDR $name: 数据解析失败: ${e.message}")
                        }
                    }
                } as Result<CwdrMqttInfoRsp>
        } catch (e: Exception) {
            ALog.e(
                "CWDR getMqttInfo: 网络异常",
                e.message.toString()
            )
            // Only throws outside mapCatching land here: chiefly a NetException the handler
            // declined, or an error while building the URL or request. They are returned as they
            // are, not wrapped in CwdrError.
            Result.failure(e)
        }
    }

    // Refreshes the token, posts the recharge result as a form and hands the parsed reply to toBaseResult.
    override suspend fun uptCardRechargeRet(cwdrCardRechargeRetReq: CwdrCardRechargeRetReq?) {
        // Nothing is returned. The Result from toBaseResult is dropped and every Exception is
        // caught below, so a rejected report shows up only in the log.
        try {
            updateToken()
            toBaseResult(
                run {
                    // The request may be null; in that case no fields are added and the POST goes
                    // out with an empty form body.
                    val req  = cwdrCardRechargeRetReq
                    val url  = com.miterix.domain.cwdr.CwdrServerUrls.uptCardRechargeRet
                    if (HttpUtils.isLoggerInRequest) {
                        Log.i("HttpExtension", url)
                        Log.i("HttpExtension", req.toJson())
                    }
                    // The form is url-encoded by OkHttp's FormBody, so each key and value from the
                    // request is escaped on the wire.
                    val formBuilder = okhttp3.FormBody.Builder()
                    if (req != null) {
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
                        // The same four-way split as the GET methods, but with a JSON body checked
                        // by header first and by body prefix second.
                        HttpUtils.apiClient.newCall(request).execute().use { response ->
                            val body = response.body?.string().orEmpty()
                            val contentType = response.header("Content-Type").orEmpty()
                            
                            if (!response.isSuccessful) {
                                val e = com.valvora.siknet.http.NetException(request, com.valvora.siknet.http.buildHttpErrorMessage(response.code, body), null)
                                if(!(HttpUtils.globalNetExceptionHandler.invoke(request, e))) {
                                    throw e
                                }
                                try {
                                    globalGson.fromJson("{}" , object : TypeToken<CwdrBaseRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson("[]" , object : TypeToken<List<CwdrBaseRsp>>() {}.type)
                                }
                            } else if (body.isBlank()) {
                                try {
                                    globalGson.fromJson("{}" , object : TypeToken<CwdrBaseRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson("[]" , object : TypeToken<List<CwdrBaseRsp>>() {}.type)
                                }
                            } else if (contentType.contains("json", true)) {
                                // A JSON Content-Type is enough to parse the body, even if the
                                // body itself does not start with a brace; Gson then throws and
                                // the catch below wraps the error.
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
                        // A declined NetException is passed on unchanged so the handler is not
                        // asked twice about the same failure.
                        if (e is com.valvora.siknet.http.NetException) throw e
                        // Exceptions thrown in the block above land here as well; a NetException,
                        // already declined by the handler, is rethrown as is, and anything else is
                        // wrapped with its cause.
                        val fe = com.valvora.siknet.http.NetException(request, e.message, e)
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
            // Only the message is logged; the exception type and stack are dropped here.
            ALog.e("CWDR uptCardRechargeRet: 网络异常", e.message.toString())
        }
    }

    // Reports the outcome of an order to the server after refreshing the token
    @Suppress("UNCHECKED_CAST")
    override suspend fun changeOrderStatus(
        orderId: String,
        errmsg: String?,
        success: Boolean
    ): Result<String> {
        return try {
            updateToken()
            var url = CwdrServerUrls.changeOrderStatus
            // code is '0' on success and '1' otherwise, and return_msg defaults to '充值失败'. For
            // example success=false with errmsg=null sends code=1 and that default text. Being a
            // HashMap, the map gives the query string no fixed parameter order.
            val params = hashMapOf(
                "code" to if (success) "0" else "1",
                "order_id" to orderId,
                "return_msg" to (errmsg ?: "充值失败")
            )
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                url = buildString {
                    append(url)
                    append(if (url.contains("?")) "&" else "?")
                    append(encodeQuery(params))
                }
            }
            // The order result is sent as a GET, so every parameter, the message text included,
            // travels in the URL.
            val request = Request.Builder().url(url).get().build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // Fallback value: an empty object, or an empty array if the object cannot be parsed
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            // rsp is non-null in every branch: a parsed body, the empty fallback, or a throw that
            // skips the rest of the method.
            val rsp: CwdrBaseRsp = try {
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
                        if (!contentType.contains("json", ignoreCase = true)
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
                            globalGson.fromJson(body, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                // A NetException reaching this catch was created above and already declined, so it
                // is thrown on unchanged. Socket, timeout and Gson errors are wrapped with the
                // request and offered to the handler once.
                if (e is NetException) throw e
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                emptyRsp()
            }

            val result = toBaseResult(rsp, "changeOrderStatus") { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        // data is written to JSON and read as a String. A JSON string converts to
                        // its text and a number or boolean to its literal text, but an object or
                        // array fails and becomes ServerError(-2).
                        cwdrGson.fromJson<String>(cwdrGson.toJson(data), object : TypeToken<String>() {}.type)
                    } catch (e: Exception) {
                        ALog.e("CWDR changeOrderStatus: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR changeOrderStatus: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            }
            // The cast only relabels the Result; a success holding null stays null although
            // Result<String> is declared.
            result as Result<String>
        } catch (e: Exception) {
            // This catch also receives the NetException the handler declined, so a transport
            // failure comes back as that NetException and not as a CwdrError.
            ALog.e("CWDR changeOrderStatus: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    @Suppress("UNCHECKED_CAST")
    override suspend fun getStoreActivity(): Result<String> {
        return try {
            updateToken()
            var url = CwdrServerUrls.getStoreActivity
            val params = emptyMap<String, Any?>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = params.encodeQuery()
                url = buildString {
                    append(url)
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
            // When the global handler swallows an error, an empty object (or array) is parsed instead
            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyString = response.body?.string() ?: ""
                    // The checks run in success-first order, but the cases match the other
                    // methods: blank, non-JSON and JSON inside, HTTP error in the else branch.
                    if (response.isSuccessful) {
                        if (bodyString.isBlank()) {
                            try {
                                // getGlobalGson() is used here instead of the globalGson property
                                // that most other methods use; both supply the Gson that parses
                                // the envelope.
                                getGlobalGson().fromJson<CwdrBaseRsp>("{}", rspType)
                            } catch (e: Exception) {
                                getGlobalGson().fromJson<CwdrBaseRsp>("[]", rspType)
                            }
                        } else {
                            val contentType = response.header("Content-Type") ?: ""
                            if (!contentType.contains("json", true) &&
                                !bodyString.trimStart().startsWith("{") &&
                                !bodyString.trimStart().startsWith("[")
                            ) {
                                val error = NetException(
                                    request,
                                    "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                    null
                                )
                                // The global handler returning false means the error is rethrown;
                                // the outer catch then rethrows this same NetException without
                                // offering it to the handler a second time.
                                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                    throw error
                                }
                                try {
                                    getGlobalGson().fromJson<CwdrBaseRsp>("{}", rspType)
                                } catch (e: Exception) {
                                    getGlobalGson().fromJson<CwdrBaseRsp>("[]", rspType)
                                }
                            } else {
                                // A JSON header or a brace-prefixed body reaches this parse; a
                                // malformed body throws and is wrapped by the catch below.
                                getGlobalGson().fromJson<CwdrBaseRsp>(bodyString, rspType)
                            }
                        }
                    } else {
                        val error = NetException(
                            request,
                            buildHttpErrorMessage(response.code, bodyString),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            getGlobalGson().fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            getGlobalGson().fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // Any other failure, such as IO or a Gson parse error, is wrapped so the handler
                // always receives a NetException; an existing NetException is rethrown as is.
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                try {
                    getGlobalGson().fromJson<CwdrBaseRsp>("{}", rspType)
                } catch (e2: Exception) {
                    getGlobalGson().fromJson<CwdrBaseRsp>("[]", rspType)
                }
            }
            // The conversion works as in changeOrderStatus: only a JSON string, number or boolean
            // in data converts, and anything else becomes ServerError(-2) inside the Result.
            toBaseResult(rsp, "getStoreActivity") { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<String>() {}.type
                        val json = cwdrGson.toJson(data)
                        cwdrGson.fromJson<String>(json, type)
                    } catch (e: Exception) {
                        ALog.e(
                            "CWDR getStoreActivity: 数据解析失败",
                            e.message.toString()
                        )
                        throw CwdrError.ServerError(
                            -2,
                            "CWDR getStoreActivity: 数据解析失败: ${e.message}"
                        )
                    }
                } else {
                    null
                }
            } as Result<String>
        } catch (e: Exception) {
            ALog.e("CWDR getStoreActivity: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    /**
     * Uses the httpGet extension instead of the inline request code, so status and content checks
     * are left to that helper; the reply then goes through toBaseResult and the list conversion.
     */
    override suspend fun getSeatMapData(): Result<List<CwdrSeatMapDataBody>> {
        return try {
            updateToken()
            // The envelope type argument tells httpGet to parse the reply as CwdrBaseRsp.
            val rsp = CwdrServerUrls.getSeatMapInfo.httpGet<CwdrBaseRsp>()
            // Re-serialize the generic body through cwdrGson to get the typed seat map list
            @Suppress("UNCHECKED_CAST")
            toBaseResult(rsp, "getSeatMapData") { updateToken() }.mapCatching { any ->
                if (any != null) {
                    try {
                        // The anonymous TypeToken subclass keeps the full generic type
                        // List<CwdrSeatMapDataBody>, so the elements come back as typed objects
                        // instead of untyped maps.
                        val type: Type = object : TypeToken<List<CwdrSeatMapDataBody>>() {}.type
                        val json = cwdrGson.toJson(any)
                        cwdrGson.fromJson<List<CwdrSeatMapDataBody>>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR getSeatMapData: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR getSeatMapData: 数据解析失败: " + e.message)
                    }
                } else {
                    // A null data yields a successful null, not an empty list; the unchecked cast
                    // below does not change that.
                    null
                }
            } as Result<List<CwdrSeatMapDataBody>>
        } catch (e: Exception) {
            ALog.e("CWDR getSeatMapData: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    /**
     * Lists the QR types this machine supports. It mirrors getSeatMapData: httpGet for the
     * envelope, toBaseResult for errcode, then a list conversion.
     */
    override suspend fun getSupportScanType(): Result<List<QRTypeItemModel>> {
        return try {
            updateToken()
            val rsp = CwdrServerUrls.getScanSupport.httpGet<CwdrBaseRsp>()
            // Re-serialize the generic body through cwdrGson to get the typed QR type list
            @Suppress("UNCHECKED_CAST")
            toBaseResult(rsp, "getSupportScanType") { updateToken() }.mapCatching { any ->
                if (any != null) {
                    try {
                        // As with the seat map, the captured type keeps QRTypeItemModel as the
                        // element type.
                        val type: Type = object : TypeToken<List<QRTypeItemModel>>() {}.type
                        val json = cwdrGson.toJson(any)
                        cwdrGson.fromJson<List<QRTypeItemModel>>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR getSupportScanType: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR getSupportScanType: 数据解析失败: " + e.message)
                    }
                } else {
                    null
                }
            } as Result<List<QRTypeItemModel>>
        } catch (e: Exception) {
            ALog.e("CWDR getSupportScanType: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    /**
     * 上报当前程序版本；结果只记录日志
     */
    override suspend fun updateVersionToServer() {
        // The version is sent as a query parameter and the reply is only checked, not returned.
        try {
            updateToken()
            // SharedConstants.versionName is the only parameter, under the key 'version'.
            val rsp = httpGet<CwdrBaseRsp>(
                CwdrServerUrls.updateVer,
                hashMapOf("version" to SharedConstants.versionName)
            )
            // toBaseResult still runs for its side effects, the log line, the expired and unbind
            // events and the token reset on 1003 or 1004, but its Result is dropped.
            toBaseResult(rsp, "updateVersionToServer") { updateToken() }
        } catch (e: Exception) {
            ALog.e("CWDR updateVersionToServer: 网络异常", e.message.toString())
        }
    }

    /**
     * 上报屏幕(页面)次数；结果只记录日志
     */
    override suspend fun uploadScreenTimes(screenType: String) {
        // Reports one screen event; screenType is passed through as given and nothing is returned.
        try {
            updateToken()
            val rsp = httpGet<CwdrBaseRsp>(
                CwdrServerUrls.uploadScreenTimes,
                hashMapOf("screenType" to screenType)
            )
            // As in updateVersionToServer, only the side effects of toBaseResult remain; a failure
            // is visible only in the log.
            toBaseResult(rsp, "uploadScreenTimes") { updateToken() }
        } catch (e: Exception) {
            ALog.e("CWDR uploadScreenTimes: 网络异常", e.message.toString())
        }
    }

    /**
     * Looks up a goods item by the scanned code and returns it as CwdrSelfServiceShoppingGoodsRsp.
     */
    override suspend fun addGoodsByCode(code: String): Result<CwdrSelfServiceShoppingGoodsRsp> {
        return try {
            updateToken()

            var url = CwdrServerUrls.getGoodsByCode
            // code is the only query parameter; encodeQuery escapes it, so a code containing
            // spaces or '&' does not split the query.
            val params = mapOf("code" to code)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                // encodeQuery is called here as a function on the map, elsewhere as an extension;
                // both forms produce the query string appended below.
                val query = encodeQuery(params)
                url = StringBuilder().append(url)
                    .append(if (url.contains("?")) "&" else "?")
                    .append(query)
                    .toString()
            }
            val request = Request.Builder().url(url).get().build()

            // After a handled error the reply falls back to an empty object,
            // or to an empty array if the object cannot be parsed.
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
            }

            // Non-null in every branch; an unparseable reply either throws or becomes the empty
            // fallback defined above.
            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val e = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, e)) {
                            throw e
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", true)
                            && !body.trimStart().startsWith("{")
                            && !body.trimStart().startsWith("[")
                        ) {
                            val e = NetException(
                                request,
                                "Non-JSON response. Content-Type=" + contentType + ", body=" + body,
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, e)) {
                                throw e
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // Other exceptions are wrapped so the handler always receives a NetException.
                // NetExceptions thrown inside the block also land here and are rethrown without
                // consulting the handler again.
                val netException = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                emptyRsp()
            }

            // The base result's data is re-parsed into the goods model.
            val result = toBaseResult(rsp, "addGoodsByCode") { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<CwdrSelfServiceShoppingGoodsRsp>() {}.type
                        val json = cwdrGson.toJson(data)
                        cwdrGson.fromJson<CwdrSelfServiceShoppingGoodsRsp>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR addGoodsByCode: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR addGoodsByCode: 数据解析失败: " + e.message)
                    }
                } else {
                    null
                }
            }
            @Suppress("UNCHECKED_CAST")
            result as Result<CwdrSelfServiceShoppingGoodsRsp>
        } catch (e: Exception) {
            ALog.e("CWDR addGoodsByCode: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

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
            // Despite its name this holds the parsed envelope, not a Result; toBaseResult below
            // turns it into one.
            val result = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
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
                        if (!contentType.contains("json", true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
                        ) {
                            // The whole body is embedded in the exception message, so a large HTML
                            // error page ends up in the handler and the logs.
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
                if (e is NetException) throw e
                // A NetException thrown above also lands here and is rethrown without the
                // handler seeing it a second time. Any other exception is wrapped first.
                val netException = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                }
            }
            // On success the data is written out and read back with cwdrGson as
            // CwdrBaiduVoiceSNRsp. A parse failure becomes ServerError with code -2. Null data
            // stays null despite the declared type, because the cast is unchecked.
            toBaseResult(result, "getBaiduVoiceSN") { updateToken() }.mapCatching { data ->
                data?.let {
                    try {
                        val type = object : TypeToken<CwdrBaiduVoiceSNRsp>() {}.type
                        val json = cwdrGson.toJson(it)
                        cwdrGson.fromJson<CwdrBaiduVoiceSNRsp>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR getBaiduVoiceSN: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR getBaiduVoiceSN: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<CwdrBaiduVoiceSNRsp>
        } catch (e: Exception) {
            ALog.e("CWDR getBaiduVoiceSN: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    /**
     * Reads the cached ad list that updateAdData writes, without any network call.
     */
    override fun queryAdData(): List<AdItemModel> {
        // The default '[]' covers a missing key, and a cached value starting with '{' is replaced
        // by '[]'; for example a stored '{}' gives an empty list, while '[{...}]' is parsed into
        // AdItemModel entries.
        val json = (MMKV.defaultMMKV().decodeString("KEY_CWDR_AD", "[]") as String)
            .let { if (it.startsWith("{")) "[]" else it } // 以 { 开头的缓存不是列表，按空列表处理
        // Nothing here catches a parse error, so a cached string that is not valid JSON makes the
        // exception reach the caller.
        return globalGson.fromJson(json, object : TypeToken<List<AdItemModel>>() {}.type)
    }

    // Refreshes the token, fetches the ad list, downloads the ad files and caches the result.
    override suspend fun updateAdData(): Result<List<AdItemModel>> {
        return try {
            // The token is refreshed before the ad request, as in the other API methods; the
            // downloads below do not call updateToken again.
            updateToken()

            // The ad list is requested through httpGet, so the transport checks are done by that
            // helper.
            val rsp = CwdrServerUrls.getAd.httpGet<CwdrBaseRsp>()
            val adRsp = toBaseResult(rsp, "updateAdData") {
                updateToken()
            }
            val adData = adRsp.mapCatching { value ->
                if (value == null) {
                    null
                } else {
                    try {
                        val type = object : TypeToken<CwdrAdRsp>() {}.type
                        // Round-trips the untyped payload through JSON to get a CwdrAdRsp; a parse
                        // failure is caught by mapCatching, so adData becomes null and the call
                        // fails below without touching the cache.
                        cwdrGson.fromJson<CwdrAdRsp>(cwdrGson.toJson(value), type)
                    } catch (e: Exception) {
                        ALog.e("CWDR updateAdData: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR updateAdData: 数据解析失败: ${e.message}")
                    }
                }
            }.getOrNull()
            val localAdJson =
                (MMKV.defaultMMKV().decodeString("KEY_CWDR_AD", "[]") as String).let {
                    // A cached object instead of a list is treated as an empty list
                    if (it.startsWith("{")) {
                        "[]"
                    } else it
                }
            // The cached list is read only to reuse it for an empty server list or to delete its
            // files before new downloads.
            val localAd: List<AdItemModel> = localAdJson.fromJson<List<AdItemModel>>()
            // adData?.ads is null when the request or conversion failed or the reply had no ads;
            // that case returns a failure below and leaves the cache alone.
            var newAd: List<AdItemModel>? = adData?.ads
            if (newAd != null) {
                // An empty server list keeps the cached ads together with their files; the same
                // entries are written back to the cache further down.
                if (newAd.isEmpty()) {
                    newAd = localAd
                } else {
                    if (localAd.isNotEmpty()) {
                        // 先删除本地文件
                        localAd.forEach {
                            it.localPath.deleteIfExists()
                        }
                    }
                    // 再下载新文件
                    newAd.forEach {
                        val adUrl = it.httpUrl.let {
                            if (!it.startsWith("http://") && !it.startsWith("https://")) {
                                CwdrServerUrls.adhost + it.replace("/uploadFiles/openAd/files/", "")
                            } else it
                        }
                        // Downloads run one after another in list order; each returns the saved
                        // File or null.
                        val localFile = adUrl.httpDownloadFile()
                        if (localFile != null) {
                            // dataType becomes 2 for httpType 'video' and 1 for anything else, and
                            // localPath points at the downloaded file.
                            it.dataType = if (it.httpType == "video") 2 else 1
                            it.localPath = localFile.absolutePath
                        } else {
                            // A failed download keeps the item in the list with the dataType and
                            // localPath it arrived with; it is still cached below.
                            ALog.i("CWDR updateAdData: 下载失败")
                        }
                    }
                }
            }
            if (newAd == null) {
                // If only the conversion failed, adRsp itself was a success, so exceptionOrNull is
                // null and the generic ServerError(-2) '数据为空' is returned. A business failure
                // returns toBaseResult's own error.
                return Result.failure(adRsp.exceptionOrNull() ?: CwdrError.ServerError(-2, "CWDR updateAdData: 数据为空"))
            }
            val newAdJson = newAd.toJson()
            // The cache is overwritten with the list that will be returned, so a later queryAdData
            // sees exactly these entries.
            MMKV.defaultMMKV().encode("KEY_CWDR_AD", newAdJson)
            // The refresh flag is set to true on every successful run, including when the server
            // list was empty and the old ads were kept.
            MMKV.defaultMMKV().encode("KEY_CWDR_AD_REFRESH", true)
            Result.success(newAd ?: emptyList())
        } catch (e: Exception) {
            ALog.e("CWDR updateAdData: 网络异常", e.message.toString())
            // Unlike most methods here, transport errors are wrapped in CwdrError.Network instead
            // of being returned raw.
            Result.failure(CwdrError.Network(e))
        }
    }

    /**
     * Reads the ds value from the getDs endpoint, stores it in Config.DS and returns it as a
     * string.
     */
    override suspend fun getBarPoint(): Result<String> {
        try {
            updateToken()
            val name = "getBarPoint"
            // The envelope comes from httpGet on CwdrServerUrls.getDs, the same endpoint that
            // getDs below calls with inline request code.
            val baseRsp = CwdrServerUrls.getDs.httpGet<CwdrBaseRsp>()
            val rsp = toBaseResult(baseRsp, name) { updateToken() }
                .mapCatching { data ->
                    // Re-map the generic payload into the bar point model via a JSON round trip
                    data?.let {
                        try {
                            val type = object : TypeToken<CwdrBarPointRsp>() {}.type
                            cwdrGson.fromJson<CwdrBarPointRsp>(cwdrGson.toJson(it), type)
                        } catch (e: Exception) {
                            ALog.e("CWDR $name: 数据解析失败", e.message.toString())
                            throw CwdrError.ServerError(-2, "CWDR $name: 数据解析失败: ${e.message}")
                        }
                    }
                }
                .getOrNull()
            // A missing or failed reply counts as 0, so the call still returns success '0' and
            // sets Config.DS to 0. For example a reply with ds 25 sets Config.DS to 25 and returns
            // '25'.
            val ds = rsp?.ds ?: 0L
            // toInt keeps the low 32 bits of the Long, so only values within the Int range are
            // stored unchanged.
            Config.DS = ds.toInt()
            return Result.success(ds.toString())
        } catch (e: Exception) {
            ALog.e("CWDR getBarPoint: 网络异常", e.message.toString())
            // Transport errors are wrapped in CwdrError.Network, as in updateAdData.
            return Result.failure(CwdrError.Network(e))
        }
    }

    /**
     * 刷新 token 后查询过期时间，返回是否已过期。
     * 解析失败或业务失败时视为未过期，网络异常时返回 [CwdrError.Network]。
     */
    override suspend fun queryExpiredTime(): Result<Boolean> {
        return try {
            updateToken()
            // No parameters are sent; the expiry state is decided entirely by the server reply.
            var url = CwdrServerUrls.checkExpiredTime
            val params = emptyMap<String, String>()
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
            // On an unusable response the global handler decides whether to throw or fall back to an empty object
            val rsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else if (body.isBlank()) {
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", ignoreCase = true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            try {
                                globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (e: Exception) {
                                globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            // A JSON header or brace-prefixed body is parsed here; a Gson error
                            // from it is wrapped by the catch below.
                            globalGson.fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // Every exception from the call block lands here, including the NetExceptions
                // raised above, which are rethrown as is. Any other exception is wrapped, so the
                // handler always receives a NetException.
                val netException = e as? NetException ?: NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                }
            }
            val apiName = "queryExpiredTime"
            val checkExpiredTimeRsp = toBaseResult(rsp, apiName) { updateToken() }
                .mapCatching { data ->
                    if (data != null) {
                        try {
                            val type = object : TypeToken<CwdrCheckExpiredTimeRsp>() {}.type
                            val json = cwdrGson.toJson(data)
                            cwdrGson.fromJson<CwdrCheckExpiredTimeRsp>(json, type)
                        } catch (e: Exception) {
                            ALog.e("CWDR $apiName: 数据解析失败", e.message.toString())
                            throw CwdrError.ServerError(-2, "CWDR $apiName: 数据解析失败: ${e.message}")
                        }
                    } else {
                        null
                    }
                }
                .getOrNull()
            // true needs both a parsed model and isExpired set. An errcode 1009 reply, which
            // toBaseResult reports as a failure after posting the 'expired' event, therefore still
            // returns success(false) here.
            Result.success(checkExpiredTimeRsp != null && checkExpiredTimeRsp.isExpired)
        } catch (e: Exception) {
            ALog.e("CWDR queryExpiredTime: 网络异常", e.message.toString())
            // A NetException declined by the handler also ends here, so it reaches the caller
            // wrapped in CwdrError.Network.
            Result.failure(CwdrError.Network(e))
        }
    }

    // Fetches the version list for this machine type and maps it to the domain model.
    override suspend fun getVersionInfo(): Result<VersionModel> {
        // Fetches the version list for this machine type and maps it to VersionModel.
        return try {
            updateToken()
            var getVersionUrl = CwdrServerUrls.getVersionData
            // bas carries SharedConstants.machineType, so the server is asked for this machine's
            // versions; getVersionData sends the same key with a type chosen by the caller.
            val params = hashMapOf("bas" to SharedConstants.machineType)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", getVersionUrl)
                Log.i("HttpExtension", params.toJson())
            }
            if (params.isNotEmpty()) {
                val query = encodeQuery(params)
                getVersionUrl = buildString {
                    append(getVersionUrl)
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

            // Non-null in every branch; fallbackRsp supplies the value whenever the handler
            // accepts an error.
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
                if (e is NetException) throw e
                // A NetException thrown above is caught here too and is rethrown without going
                // through the global handler again.
                val netException = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                fallbackRsp()
            }

            // Conversion errors become ServerError(-2) inside this Result; toBaseResult failures
            // pass through unchanged.
            val versionInfoBodyResult = toBaseResult(rsp, "getVersionInfo") { updateToken() }
                .mapCatching { data ->
                    data?.let {
                        try {
                            val versionType = object : TypeToken<CwdrVersionInfoBody>() {}.type
                            val dataTemp = cwdrGson.toJson(it)
                            cwdrGson.fromJson<CwdrVersionInfoBody>(dataTemp, versionType)
                        } catch (e: Exception) {
                            ALog.e("CWDR getVersionInfo: 数据解析失败", e.message.toString())
                            // 使用 CwdrError 包装异常
                            throw CwdrError.ServerError(-2, "CWDR getVersionInfo: 数据解析失败: ${e.message}")
                        }
                    }
                }

            // map, unlike mapCatching, does not catch, but every failure was already captured
            // above. Null data or an empty list gives an empty VersionModel; for example two list
            // entries give a VersionModel with two VersionItemModel copies.
            versionInfoBodyResult.map { versionBody ->
                if (versionBody == null || versionBody.list.isNullOrEmpty()) {
                    VersionModel()
                } else {
                    // Each entry copies the same six fields one to one; the item models share no
                    // objects with the parsed DTOs except the field values themselves.
                    val entity = versionBody.list!!.map { dto ->
                        VersionItemModel(
                            versionId = dto.versionId,
                            version = dto.version,
                            type = dto.type,
                            create_time = dto.create_time,
                            url = dto.url,
                            bas = dto.bas
                        )
                    }
                    VersionModel(entity)
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR getVersionInfo: 网络异常", e.message.toString())
            // Failures from building or sending the request are wrapped in CwdrError.Network,
            // while toBaseResult and conversion failures come back unwrapped through the map
            // above.
            Result.failure(CwdrError.Network(e))
        }
    }

// This file shows part 14 of the class CwdrRepositoryImpl. This part holds the
// charge package query: it refreshes the token, fetches the package list over HTTP,
// converts the response into a model and groups the recharges by type.
//
// Listed members used here, declared in other parts:
//   private suspend fun toBaseResult(rsp: CwdrBaseRsp, s: String, function: suspend () -> Unit): Result<Any?>
//   suspend fun updateToken()
//   val cwdrGson: Gson
/**
 * CWDR API 仓库实现
 */
    companion object {
        /**
         * Prefix used in the charge package log lines and error messages; the other methods write
         * 'CWDR' inline.
         */
        private const val TAG = "CWDR"
    }

    // ==================== 充电相关 API ====================

    override suspend fun queryChargePackage(): Result<ChargePackageModel> {
        // Fetches the charge packages and sorts the recharges into member, temp and first lists.
        return try {
            updateToken()

            // Fallback body used when the global handler swallows an HTTP error or the body is empty
            fun emptyResponse(): CwdrBaseRsp = try {
                globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
            }

            var url = CwdrServerUrls.getReu
            // No parameters are sent; the endpoint is called as a plain GET.
            val parameters = emptyMap<String, Any>()
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", parameters.toJson())
            }
            if (parameters.isNotEmpty()) {
                val query = encodeQuery(parameters)
                url = buildString {
                    append(url)
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()
            // Named response, but it holds the parsed envelope; the HTTP response object is
            // httpResponse inside the use block.
            val response: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { httpResponse ->
                    val bodyString = httpResponse.body?.string() ?: ""
                    if (!httpResponse.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(httpResponse.code, bodyString), null)
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                            throw error
                        }
                        emptyResponse()
                    } else if (bodyString.isBlank()) {
                        emptyResponse()
                    } else {
                        val contentType = httpResponse.header("Content-Type") ?: ""
                        if (!contentType.contains("json", ignoreCase = true)
                            && !bodyString.trimStart().startsWith("{")
                            && !bodyString.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                                throw error
                            }
                            emptyResponse()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(bodyString, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                // A declined NetException from above is thrown on unchanged; other exceptions are
                // wrapped and offered to the handler once.
                if (e is NetException) throw e
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                    throw error
                }
                emptyResponse()
            }
            // bResult holds untyped data or a failure; the failure case decides the else branch
            // further down.
            val bResult = toBaseResult(response, "queryChargePackage") { updateToken() }

            // 将 bResult 转换为 ChargePackageModel
            val result: Result<ChargePackageModel?> = bResult.mapCatching { data ->
                if (data == null) {
                    null
                } else {
                    try {
                        cwdrGson.fromJson<ChargePackageModel>(
                            cwdrGson.toJson(data),
                            object : TypeToken<ChargePackageModel>() {}.type
                        )
                    } catch (e: Exception) {
                        ALog.e("$TAG queryChargePackage: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "$TAG queryChargePackage: 数据解析失败: ${e.message}")
                    }
                }
            }
            // A failed result still returns success with an empty ChargePackageModel, so callers
            // cannot tell a business or conversion failure from an empty package list; only
            // transport errors come back as failures.
            if (result.isSuccess) {
                // 将充值类型进行归类
                val chargeModel = result.getOrNull() ?: ChargePackageModel()
                // Config.hasTempChargeSite is set from this response's temp list only when
                // recharges is non-null, after all entries have been sorted.
                chargeModel.recharges?.let {
                    for (charge in it) {
                        // toInt drops the fraction: rechargeMoney 100.0 with rewardMoney 20.0
                        // gives '充值100元' and '奖励20元', 99.9 gives '充值99元', and a rewardMoney of
                        // exactly 0.0 gives an empty tag.
                        charge.chargeTitle = "充值${charge.rechargeMoney.toInt()}元"
                        charge.chargeRewardTag = if (charge.rewardMoney == 0.0) "" else "奖励${charge.rewardMoney.toInt()}元"
                        // Only the exact strings 'member', 'temp' and 'first' are sorted; any
                        // other type keeps its title and tag but lands in no list. The lists are
                        // appended to, not cleared first.
                        when (charge.type) {
                            "member" -> chargeModel.memberChargeList.add(charge)
                            "temp" -> chargeModel.tempChargeList.add(charge)
                            "first" -> chargeModel.firstChargeList.add(charge)
                        }
                    }
                    // 更新是否有临时充值场地
                    Config.hasTempChargeSite = chargeModel.tempChargeList.isNotEmpty()
                }

                // 返回充值包信息
                return kotlin.Result.success(chargeModel)
            } else {
                kotlin.Result.success(ChargePackageModel())
            }
        } catch (e: Exception) {
            ALog.e("$TAG queryChargePackage: 网络异常", e.message.toString())
            // The exception is returned raw here, not wrapped in CwdrError.Network.
            kotlin.Result.failure(e)
        }
    }

    /**
     * Refreshes the token, sends the refund request as a GET with sorted query
     * parameters and converts the response data with [cwdrGson].
     */
    @Suppress("UNCHECKED_CAST")
    override suspend fun tempRefundMoney(req: TempRefundMoneyReq): Result<String> {
        // Sends a refund as a GET and returns the server data as a String.
        try {
            updateToken()
            // 临时退款使用 GET 请求
            // Query 参数按字母序排序
            val url = CwdrServerUrls.refundMoney
            // The request object becomes a map through a Gson round trip, and TreeMap orders its
            // keys by natural String order, where uppercase sorts before lowercase; for example
            // fields orderId and amount go out as amount first, then orderId.
            val jsonReq = globalGson.toJson(req)
            val params: Map<String, Any?> =
                globalGson.fromJson(jsonReq, object : TypeToken<Map<String, Any?>>() {}.type)
            val sortedParams = TreeMap(params)

            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", sortedParams.toJson())
            }

            // An empty map sends the bare URL with no '?'.
            val fullUrl = if (sortedParams.isNotEmpty()) {
                val queryString = sortedParams.encodeQuery()
                val separator = if (url.contains("?")) "&" else "?"
                "$url${separator}$queryString"
            } else {
                url
            }

            val request = Request.Builder().url(fullUrl).get().build()

            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string().orEmpty()
                    val parsed = if (!response.isSuccessful) {
                        val msg = buildHttpErrorMessage(response.code, body)
                        val netExceptionMsg = NetException(request, msg, null)
                        val handled = HttpUtils.globalNetExceptionHandler.invoke(request, netExceptionMsg)
                        if (!handled) throw netExceptionMsg
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else if (body.isBlank()) {
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else {
                        val ct = response.header("Content-Type").orEmpty()
                        // The header is tested first and the body prefix second; a body is
                        // rejected only when both fail, the same rule as in the other methods.
                        if (!ct.contains("json", ignoreCase = true)) {
                            if (!body.trimStart().startsWith("{") && !body.trimStart().startsWith("[")) {
                                val msg = NetException(request, "Non-JSON response. Content-Type=$ct, body=$body", null)
                                val handled = HttpUtils.globalNetExceptionHandler.invoke(request, msg)
                                if (!handled) throw msg
                                try {
                                    globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                                } catch (e: Exception) {
                                    globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                                }
                            } else {
                                globalGson.fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                    parsed
                }
            } catch (e: Exception) {
                // A declined NetException is thrown on unchanged; the handler is consulted only
                // for errors it has not seen yet.
                if (e is NetException) throw e
                // NetExceptions are rethrown as they are; any other failure is wrapped so the
                // handler always receives a NetException.
                val netException = NetException(request, e.message, e)
                val handled = HttpUtils.globalNetExceptionHandler.invoke(request, netException)
                if (!handled) throw netException
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                }
            }

            val result = toBaseResult(rsp, "tempRefundMoney") { updateToken() }
            // The String conversion matches changeOrderStatus: a JSON object in data becomes
            // ServerError(-2), and null data stays a successful null.
            return result.mapCatching { data ->
                data?.let {
                    try {
                        cwdrGson.fromJson<String>(cwdrGson.toJson(it), object : TypeToken<String>() {}.type)
                    } catch (e: Exception) {
                        ALog.e("CWDR tempRefundMoney: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR tempRefundMoney: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<String>
        } catch (e: Exception) {
            ALog.e("CWDR tempRefundMoney: 网络异常", e.message.toString())
            return Result.failure(e)
        }
    }

    override suspend fun writeOffCard(cardCode: String): Result<CwdrWriteOffCardRsp> {
        // Marks a card as written off by its code and returns the server's record.
        return try {
            updateToken()
            // The card code is the only parameter, sent under 'code' through the httpGet helper,
            // which does the transport checks.
            @Suppress("UNCHECKED_CAST")
            (toBaseResult(httpGet<CwdrBaseRsp>(
                CwdrServerUrls.writeOffCard,
                hashMapOf(
                    "code" to cardCode
                )
            ), "writeOffCard") {
                updateToken()
            }.mapCatching { data ->
                // Re-serialize the generic payload and read it back as the concrete response type
                data?.let {
                    try {
                        val type = object : TypeToken<CwdrWriteOffCardRsp>() {}.type
                        val json = cwdrGson.toJson(it)
                        cwdrGson.fromJson<CwdrWriteOffCardRsp>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR writeOffCard: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR writeOffCard: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<CwdrWriteOffCardRsp>)
        } catch (e: Exception) {
            ALog.e("CWDR writeOffCard: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    /**
     * Verifies a phone number and SMS code pair and returns the server data as a String.
     */
    override suspend fun checkCode(phone: String, verifyCode: String): Result<String?> {
        return try {
            updateToken()
            var requestUrl = CwdrServerUrls.checkCode
            // mobile and code are both sent in the URL query, as a HashMap with no fixed parameter
            // order.
            val requestData = hashMapOf(
                "mobile" to phone,
                "code" to verifyCode
            )
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", requestUrl)
                Log.i("HttpExtension", requestData.toJson())
            }
            // 参数拼接到 URL 查询串
            if (requestData.isNotEmpty()) {
                val query = encodeQuery(requestData)
                requestUrl = buildString {
                    append(requestUrl)
                    append(if (requestUrl.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(requestUrl).get().build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // 请求失败或响应异常时，交给全局异常处理器决定是否抛出，否则返回默认响应
            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val rawRspJson = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(
                            request,
                            buildHttpErrorMessage(response.code, rawRspJson),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    } else if (rawRspJson.isBlank()) {
                        // 处理空响应，返回默认成功响应
                        try {
                            globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                        } catch (e: Exception) {
                            globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", ignoreCase = true)
                            && !rawRspJson.trimStart().startsWith("{")
                            && !rawRspJson.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$rawRspJson",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            try {
                                globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                            } catch (e: Exception) {
                                globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                            }
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(rawRspJson, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // An error thrown at 56 or 82 is caught here as well and is rethrown without
                // asking the global handler again. Any other exception is wrapped so the
                // handler always gets a NetException.
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                } catch (e2: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                }
            }
            val result = toBaseResult(rsp, "checkCode") {
                updateToken()
            }
            // Unlike the methods that cast the Result, the declared type here is Result<String?>,
            // so a successful null is allowed as it is.
            result.mapCatching { data ->
                if (data != null) {
                    try {
                        //TODO 这一步是否应该在底层做？（适配）
                        val type = object : TypeToken<String>() {}.type
                        val k = cwdrGson.toJson(data)
                        // Only a JSON string, number or boolean in data converts; an object or
                        // array becomes ServerError(-2).
                        cwdrGson.fromJson<String>(k, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR checkCode: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR checkCode: 数据解析失败: ${e.message}")
                    }
                } else {
                    data
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR checkCode: 网络异常",e.message.toString())
            return Result.failure(e)
        }
    }

    /**
     * 发送短信验证码
     */
    override suspend fun sendCode(phone: String) {
        // Sends an SMS code request to the given phone; the return value is discarded, so a
        // failure is visible only in the log.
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
            // The phone number is the only parameter, sent as 'mobile' in the query.
            val params: Map<String, String> = hashMapOf("mobile" to phone)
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

            // Non-null in every branch, so toBaseResult below always gets an envelope.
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
                if (e is NetException) throw e
                // A NetException thrown inside the block above also lands here and is rethrown
                // without going through the global handler a second time. Other exceptions are
                // wrapped so the handler always receives a NetException.
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                emptyRsp()
            }

            // Its Result is dropped, but toBaseResult still logs and performs its side effects,
            // such as the token reset on 1003 or 1004.
            toBaseResult(rsp, "sendCode") {
                updateToken()
            }
        } catch (e: Exception) {
            ALog.e("CWDR sendCode: 网络异常", e.message.toString())
        }
    }

    /**
     * 获取动态二维码链接
     * 参数 idCard：用户身份证
     */
    override suspend fun getDyQr(idCard: String): Result<String> {
        // Declared outside the try so that the catch block can use it in its log line.
        val name = "getDyQr"
        return try {
            updateToken()

            // 请求失败且被全局异常处理器接管时，返回空对象（或空数组）解析结果
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson<CwdrBaseRsp>(
                    "{}",
                    object : TypeToken<CwdrBaseRsp>() {}.type
                )
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp>(
                    "[]",
                    object : TypeToken<CwdrBaseRsp>() {}.type
                )
            }

            var url = CwdrServerUrls.getDyQr
            // The ID number travels in the URL query under 'idCard'.
            val map: Map<String, String> = hashMapOf("idCard" to idCard)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", map.toJson())
            }
            if (map.isNotEmpty()) {
                val query = encodeQuery(map)
                url = buildString {
                    append(url)
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()

            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""

                    if (!response.isSuccessful) {
                        val exception = NetException(
                            request,
                            buildHttpErrorMessage(response.code, body),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, exception)) {
                            throw exception
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        // looksJson is true when either the header or the body prefix says JSON,
                        // the same rule the other methods write as a negated three-way test.
                        val looksJson = contentType.contains("json", ignoreCase = true) ||
                                body.trimStart().startsWith("{") ||
                                body.trimStart().startsWith("[")

                        if (!looksJson) {
                            val exception = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, exception)) {
                                throw exception
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(
                                body,
                                object : TypeToken<CwdrBaseRsp>() {}.type
                            )
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // A NetException is rethrown as it is. Any other exception is wrapped with the
                // request so the handler gets the same type.
                val exception = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, exception)) {
                    throw exception
                }
                emptyRsp()
            }

            val result = toBaseResult(rsp, name) { updateToken() }
            // Null data stays null inside the success despite the declared Result<String>.
            @Suppress("UNCHECKED_CAST")
            (result.mapCatching { data ->
                data?.let {
                    try {
                        val type = object : TypeToken<String>() {}.type
                        val json = cwdrGson.toJson(it)
                        cwdrGson.fromJson<String>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR $name: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR $name: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<String>)
        } catch (e: Exception) {
            ALog.e("CWDR $name: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

/**
 * CWDR 仓库实现类
 */
    override suspend fun dyActiveSuc(dyActiveSucReq: DyActiveSucReq) {
        try {
            // Reports an activation to the server as JSON; the result is only logged.
            updateToken()

            val url = CwdrServerUrls.dyActiveSuc
            // The whole request object is sent as a JSON body with utf-8 charset, rather than as
            // query or form fields.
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
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyStr = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val ex = NetException(request, buildHttpErrorMessage(response.code, bodyStr), null)
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, ex)) throw ex
                        emptyRsp()
                    } else if (bodyStr.isBlank()) {
                        emptyRsp()
                    } else {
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
                // Non-NetException failures, including Gson errors, are wrapped once and offered
                // to the handler.
                if (e is NetException) throw e
                // A NetException thrown above is rethrown unchanged; any other failure is wrapped
                // with its message and cause.
                val ex = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler.invoke(request, ex)) throw ex
                emptyRsp()
            }

            // The Result is dropped; only toBaseResult's logging and side effects remain.
            toBaseResult(rsp, "dyActiveSuc") {
                updateToken()
            }
        } catch (e: Exception) {
            ALog.e("CWDR dyActiveSuc: 网络异常", e.message.toString())
        }
    }

    /**
     * Refreshes the token, posts the charge QR request as a form and maps the reply to the domain model.
     */
    override suspend fun queryChargeQr(cwdrChargeQrReq: CwdrChargeQrReq): Result<CwdrChargeQrRsp?> {
        try {
            updateToken()
            // Each domain field is copied into the data-layer CwdrGetChargeQrReq, and toMap below
            // builds the form fields from that object.
            val req = CwdrGetChargeQrReq(
                amount = cwdrChargeQrReq.amount,
                authCode = cwdrChargeQrReq.authCode,
                idCard = cwdrChargeQrReq.idCard,
                cardType = cwdrChargeQrReq.cardType,
                data = cwdrChargeQrReq.data,
                machineId = cwdrChargeQrReq.machineId,
                name = cwdrChargeQrReq.name,
                reward = cwdrChargeQrReq.reward,
                ruleId = cwdrChargeQrReq.ruleId,
                style = cwdrChargeQrReq.style,
                type = cwdrChargeQrReq.type
            )

            val url = CwdrServerUrls.getQR
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", req.toJson())
            }
            val formBuilder = FormBody.Builder()
            // Every map entry becomes one form field in the map's iteration order.
            for ((key, value) in req.toMap()) {
                formBuilder.add(key, value)
            }
            val request = Request.Builder().url(url).post(formBuilder.build()).build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // Empty response used when the global handler swallows a network error
            fun emptyRsp(): CwdrBaseRsp? = try {
                globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
            }

            val rsp: CwdrBaseRsp? = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", ignoreCase = true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
                            emptyRsp()
                        } else {
                            globalGson.fromJson<CwdrBaseRsp>(body, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
                emptyRsp()
            }

            // The explicit Result<Any?> type matches toBaseResult's return type.
            val result: Result<Any?> = toBaseResult(rsp, "queryChargeQr") { updateToken() }
            val data = result.mapCatching { value ->
                if (value == null) {
                    null
                } else {
                    try {
                        val type = object : TypeToken<CwdrGetChargeQrRsp>() {}.type
                        cwdrGson.fromJson<CwdrGetChargeQrRsp>(cwdrGson.toJson(value), type)
                    } catch (e: Exception) {
                        ALog.e("CWDR queryChargeQr: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR queryChargeQr: 数据解析失败: ${e.message}")
                    }
                }
            }
            // map converts the data-layer reply into CwdrChargeQrRsp and renames order_id to
            // orderId; null data gives a successful null, which Result<CwdrChargeQrRsp?> allows.
            return data.map {
                it?.let {
                    CwdrChargeQrRsp(
                        orderId = it.order_id,
                        url = it.url,
                        status = it.status,
                    )
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR queryChargeQr: 网络异常", e.message.toString())
            // The exception is returned raw, so callers see the NetException or other error as it
            // was thrown.
            return Result.failure(e)
        }
    }

    /**
     * 注销卡片：先刷新 token，再提交请求，并把基础响应转换为 [CwdrCancelCardRsp]
     */
    override suspend fun cancelWriteOffCard(cwdrCancelCardReq: CwdrCancelCardReq?): Result<CwdrCancelCardRsp?> {
        // Cancels a card with a JSON POST and returns the typed reply.
        return try {
            updateToken()

            val url = CwdrServerUrls.newCancelCard
            // A null request sends the literal '{}' as the JSON body.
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
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                            throw error
                        }
                        fallback()
                    } else if (text.isBlank()) {
                        fallback()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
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
                if (e is NetException) throw e
                // A NetException rethrown at 55 or 72 is caught here as well and is rethrown
                // without invoking the handler a second time.
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler.invoke(request, error)) {
                    throw error
                }
                fallback()
            }

            val baseResult = toBaseResult(httpRsp, "cancelWriteOffCard") { updateToken() }
            // Returned directly as Result<CwdrCancelCardRsp?>, so a null data is a valid success
            // and no cast is needed.
            baseResult.mapCatching { data ->
                data?.let {
                    try {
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

	override suspend fun queryWriteOffCardType(): Result<List<CwdrWriteOffCardTypeRsp>?> {
		// Fetches the card types available for opening a card.
		try {
			updateToken()
			var url = CwdrServerUrls.getNewWriteOffCardType
			// The type parameter is fixed to OPEN_CARD_TYPE; callers cannot request another list.
			val params = mapOf("type" to "OPEN_CARD_TYPE")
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
			val requestResult: CwdrBaseRsp = try {
				HttpUtils.apiClient.newCall(request).execute().use { response ->
					val bodyString = response.body?.string() ?: ""
					if (!response.isSuccessful) {
						val error = NetException(request, buildHttpErrorMessage(response.code, bodyString), null)
						if (!HttpUtils.globalNetExceptionHandler(request, error)) throw error
						try {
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
				// A NetException created above was already declined and is thrown on; any other
				// failure is wrapped with the request.
				if (e is NetException) throw e
				val netException = NetException(request, e.message, e)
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
						// The captured list type makes each element a CwdrWriteOffCardTypeRsp;
						// null data gives a successful null.
						val listType = object : TypeToken<List<CwdrWriteOffCardTypeRsp>>() {}.type
						cwdrGson.toJson(data).let { cwdrGson.fromJson<List<CwdrWriteOffCardTypeRsp>>(it,
							listType) }
					} catch (e: Exception) {
						ALog.e("CWDR queryWriteOffCardType: 数据解析失败", e.message.toString())
						throw CwdrError.ServerError(-2, "CWDR queryWriteOffCardType: 数据解析失败: ${e.message}")
					}
				} else {
					null
				}
			}
		} catch (e: Exception) {
			ALog.e("CWDR queryWriteOffCardType: 网络异常", e.message.toString())
			return Result.failure(e)
		}
	}

    // Refreshes the token, posts the result as JSON, reads the reply and logs the outcome.
    override suspend fun uploadNoCardResult(cwdrNoCardResultReq: CwdrNoCardResultReq) {
        // Uploads the result of a no-card check as JSON; the outcome is logged, not returned.
        try {
            updateToken()
            val url = CwdrServerUrls.uploadNoCardResult
            val encrypted = cwdrNoCardResultReq.toBillingJsonEncrypt(AuditRealNameVendor.CHEN_SHUO)
            // A String from toBillingJsonEncrypt is sent as it is; any other value is serialized
            // with getGlobalGson, and a null falls back to '{}'.
            val bodyJson = (encrypted as? String) ?: encrypted?.let { getGlobalGson().toJson(it) } ?: "{}"

            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", bodyJson)
            }
            val bodyRequest = bodyJson.toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder()
                .url(url)
                .post(bodyRequest)
                .build()

            val result: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { rsp ->
                    val bodyString = rsp.body?.string().orEmpty()
                    // One Gson instance is fetched per call and reused for every parse in this
                    // block.
                    val gson = getGlobalGson()

                    if (!rsp.isSuccessful) {
                        val ex = NetException(
                            request,
                            buildHttpErrorMessage(rsp.code, bodyString),
                            null
                        )
                        // Here the handler's true case is written first: a handled error yields
                        // the empty envelope, an unhandled one is thrown.
                        if (HttpUtils.globalNetExceptionHandler.invoke(request, ex)) {
                            try {
                                gson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (_: Exception) {
                                gson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            throw ex
                        }
                    } else {
                        if (bodyString.isBlank()) {
                            try {
                                gson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (_: Exception) {
                                gson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            val contentType = rsp.header("Content-Type").orEmpty()
                            val looksJson = contentType.contains("json", ignoreCase = true) ||
                                    bodyString.trimStart().startsWith("{") ||
                                    bodyString.trimStart().startsWith("[")

                            // A JSON header or a brace-prefixed body is parsed; only replies with
                            // neither go to the handler.
                            if (looksJson) {
                                gson.fromJson<CwdrBaseRsp>(bodyString, object : TypeToken<CwdrBaseRsp>() {}.type)
                            } else {
                                val ex = NetException(
                                    request,
                                    "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                    null
                                )
                                if (HttpUtils.globalNetExceptionHandler.invoke(request, ex)) {
                                    try {
                                        gson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                                    } catch (_: Exception) {
                                        gson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                                    }
                                } else {
                                    throw ex
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // A declined NetException is thrown on unchanged rather than being wrapped a
                // second time.
                if (e is NetException) throw e
                // A NetException thrown above also arrives here and is rethrown without a second
                // offer to the handler. Any other exception is wrapped with the original as its
                // cause.
                val ex = NetException(request, e.message, e)
                if (HttpUtils.globalNetExceptionHandler.invoke(request, ex)) {
                    try {
                        getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                    } catch (_: Exception) {
                        getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                    }
                } else {
                    throw ex
                }
            }
            // 处理通用结果，回调中重新调用updateToken
            toBaseResult(result, "uploadNoCardResult"){
                updateToken()
            }
            // The envelope is logged whether or not toBaseResult reported a failure, since its
            // Result is not checked.
            ALog.i("CWDR uploadNoCardResult: 上传结果:${result.toJson()}")
        } catch (e: Exception) {
            ALog.e("CWDR uploadNoCardResult: 网络异常", e.message.toString())
        }
    }

    /**
     * 刷新 CWDR 业务 token
     *
     * 成功后将新 token 写入 [Config.token] 并更新请求头 token。
     */
    override suspend fun updateToken() {
        // token 获取后 6960000 毫秒内视为有效
        if (System.currentTimeMillis() - Config.tokenGetTime < 6960000L) {
            // The early return skips the request entirely. toBaseResult forces a refresh by
            // setting tokenGetTime to 0: the difference then equals the current time in
            // milliseconds, far above 6960000, so the request runs.
            ALog.i("CWDR updateToken: token 有效")
            return
        }
        // tag names this call in the log lines and error messages below.
        val tag = "updateToken"
        try {
            var url = CwdrServerUrls.updToken
            // UpdateTokenReq() is written to JSON and read back as a map, then TreeMap sorts the
            // keys, so its fields go out as query parameters in key order, the same round trip as
            // tempRefundMoney.
            val reqMap: Map<String, Any?> = globalGson.fromJson(
                globalGson.toJson(UpdateTokenReq()),
                object : TypeToken<Map<String, Any?>>() {}.type
            )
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
                globalGson.fromJson<CwdrBaseRsp?>("{}", object : TypeToken<CwdrBaseRsp?>() {}.type)
            } catch (e: Exception) {
                globalGson.fromJson<CwdrBaseRsp?>("[]", object : TypeToken<CwdrBaseRsp?>() {}.type)
            }

            // Nullable so that an empty or 'null' parse can reach toBaseResult, which turns a null
            // into an IllegalStateException failure.
            val rsp: CwdrBaseRsp? = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val netException = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                            throw netException
                        }
                        emptyRsp()
                    } else if (body.isBlank()) {
                        emptyRsp()
                    } else {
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
                // A declined NetException is thrown on here; the outer catch of updateToken then
                // logs it and returns.
                if (e is NetException) throw e
                // A NetException thrown inside the call arrives here and is rethrown unwrapped;
                // any other exception is wrapped with itself as the cause.
                val netException = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                    throw netException
                }
                emptyRsp()
            }

            // The lambda does nothing, so a 1003 or 1004 from the token endpoint itself sets
            // tokenGetTime to 0 but starts no nested refresh; the next call to updateToken tries
            // again.
            val result = toBaseResult(rsp, tag) { null }.mapCatching { data ->
                if (data == null) {
                    null
                } else {
                    try {
                        val type = object : TypeToken<CwdrUpdateTokenRsp?>() {}.type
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
            // onSuccess is inline, so the return in it leaves updateToken at once. With an empty
            // token nothing in Config changes and tokenGetTime stays old, so the next call
            // retries.
            result.onSuccess { data ->
                val token = data?.token
                if (token.isNullOrEmpty()) {
                    ALog.e("CWDR updateToken: 返回成功但 token 为空")
                    return
                } else {
                    // Setting tokenGetTime starts the validity window checked at the top;
                    // Config.token and the host header are updated in the same step.
                    Config.token = token
                    Config.tokenGetTime = System.currentTimeMillis()
                    // 同步到默认拦截器提供者，使后续业务请求自动携带新 token
                    DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost)["token"] = token
                    ALog.i("CWDR updateToken: 更新成功")
                }
            }
            // Failures, a non-zero errcode included, are only logged, and tokenGetTime keeps its
            // old value, so the next caller retries.
            result.onFailure { ALog.e("CWDR updateToken: 刷新失败: ${it.message}") }
        } catch (e: Exception) {
            // Transport errors are logged here instead of being passed to the caller, so a failed
            // refresh never stops the request that triggered it.
            ALog.e("CWDR updateToken: 网络异常", e.message.toString())
        }
    }

// This file shows part of the class CwdrRepositoryImpl: the getMainData request, which
// refreshes the token, calls the server, reads and parses the response, and returns a Result.
// Members used here that are declared in other parts:
//   suspend fun toBaseResult(rsp: CwdrBaseRsp, s: String, function: suspend () -> Unit): Result<Any?>
//   suspend fun updateToken()
//   val cwdrGson: Gson
    override suspend fun getMainData(): Result<CwdrMainDataRsp> {
        // Declared outside the try so that the catch block can use it in its log line.
        val caller = "getMainData"

        try {
            updateToken()
            var url = CwdrServerUrls.getMainData
            val params = emptyMap<String, String>()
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
            // The envelope type is built once and reused by every parse below.
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
            // When the error handler accepts an error, the response falls back to "{}", then "[]"
            val rsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        try {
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
                        if (!contentType.contains("json", ignoreCase = true)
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
                if (e is NetException) throw e
                // A NetException thrown above when the handler declined it lands here too and is
                // rethrown without the handler seeing it a second time; any other exception is
                // wrapped with its message and cause.
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                try {
                    globalGson.fromJson<CwdrBaseRsp>("{}", rspType)
                } catch (e: Exception) {
                    globalGson.fromJson<CwdrBaseRsp>("[]", rspType)
                }
            }
            val apiResult = toBaseResult(rsp, caller) {
                updateToken()
            }
            // A failure holds only its exception, so relabeling its type with the cast changes
            // nothing.
            if (apiResult.isFailure) {
                @Suppress("UNCHECKED_CAST")
                return apiResult as Result<CwdrMainDataRsp>
            }
            @Suppress("UNCHECKED_CAST")
            return runCatching {
                apiResult.getOrNull()?.let { value ->
                    try {
                        val json = cwdrGson.toJson(value)
                        val response = cwdrGson.fromJson<CwdrMainDataRsp>(json, object : TypeToken<CwdrMainDataRsp>() {}.type)
                        response
                    } catch (e: Exception) {
                        ALog.e("CWDR $caller: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR $caller: 数据解析失败: ${e.message}")
                    }
                }
            } as Result<CwdrMainDataRsp>

        } catch (e: Exception) {
            ALog.e("CWDR $caller: 网络异常", e.message.toString())
            return Result.failure(e)
        }
    }

    // ── OCR 小程序码 ──────────────────────────────────────────────────────────

    @Suppress("UNCHECKED_CAST")
    override suspend fun queryOCRMiniQr(): Result<String> {
        // Fetches an OCR mini program code as a String.
        return try {
            updateToken()
            var url = CwdrServerUrls.getOCRMiniQr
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
            // The envelope type is built once and shared by emptyRsp and the parse below.
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // Unusable replies fall back to an empty object, then to an empty array
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyString = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, bodyString), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyRsp()
                    } else if (bodyString.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", true)
                            && !bodyString.trimStart().startsWith("{")
                            && !bodyString.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson(bodyString, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // A NetException is rethrown as is; any other exception is wrapped with the request
                // so the handler always receives a NetException.
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                emptyRsp()
            }

            val name = "queryOCRMiniQr"
            // Same String conversion as elsewhere: a JSON object in data becomes ServerError(-2),
            // null data stays a successful null.
            toBaseResult(rsp, name) { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<String>() {}.type
                        cwdrGson.fromJson<String>(cwdrGson.toJson(data), type)
                    } catch (e: Exception) {
                        ALog.e("CWDR $name: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR $name: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            } as Result<String>
        } catch (e: Exception) {
            ALog.e("CWDR queryOCRMiniQr: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    // ==================== CWDR 点位服务 ====================

    override suspend fun getDs(): Result<CwdrPointRsp?> {
        // Calls the same CwdrServerUrls.getDs endpoint as getBarPoint, but returns the parsed
        // CwdrPointRsp and leaves Config.DS untouched.
        try {
            updateToken()
            var url = CwdrServerUrls.getDs
            val params = emptyMap<String, String>()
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
            // Non-null in every branch: a parsed body, the empty fallback, or a throw.
            val rsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val body = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(request, buildHttpErrorMessage(response.code, body), null)
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        // Handled error: fall back to an empty object, then an empty array
                        try {
                            getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else if (body.isBlank()) {
                        try {
                            getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                        } catch (e: Exception) {
                            getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", ignoreCase = true) &&
                            !body.trimStart().startsWith("{") &&
                            !body.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$body",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            try {
                                getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                            } catch (e: Exception) {
                                getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                            }
                        } else {
                            getGlobalGson().fromJson<CwdrBaseRsp>(body, object : TypeToken<CwdrBaseRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // NetExceptions thrown above land here and are rethrown unchanged without going
                // to the handler a second time.
                val netException = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                try {
                    getGlobalGson().fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                } catch (e: Exception) {
                    getGlobalGson().fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                }
            }
            // toBaseResult failures and conversion errors are both returned as failures; only
            // transport errors reach the outer catch.
            return toBaseResult(rsp, "getDs") { updateToken() }.mapCatching { data ->
                // 手动解析：用 CwdrPointRsp 类型解析 data
                if (data != null) {
                    try {
                        val type = object : TypeToken<CwdrPointRsp>() {}.type
                        val json = cwdrGson.toJson(data)
                        cwdrGson.fromJson<CwdrPointRsp>(json, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR getDs: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR getDs: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR getDs: 网络异常", e.message.toString())
            return Result.failure(e)
        }
    }

    // consumeDs: refreshes the token, posts the request as JSON, parses the reply
    // and hands the result to the shared base-response handling.
    @Suppress("UNCHECKED_CAST")
    override suspend fun consumeDs(consumeDsReq: ConsumeDsReq): Result<String> {
        // Posts a ds consumption as JSON and returns the server data as a String.
        return try {
            updateToken()
            val url = CwdrServerUrls.consumeDs
            // The request object is serialized with globalGson, not cwdrGson, so it uses the same
            // Gson as the envelope parse.
            val json = globalGson.toJson(consumeDsReq)
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", json)
            }
            val body = json.toRequestBody("application/json; charset=utf-8".toMediaType())
            val request = Request.Builder().url(url).post(body).build()
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type

            // Used when the reply can't be parsed but the global handler accepted the error
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            val rsp: CwdrBaseRsp = try {
                HttpUtils.apiClient.newCall(request).execute().use { response ->
                    val bodyString = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val error = NetException(
                            request,
                            buildHttpErrorMessage(response.code, bodyString),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyRsp()
                    } else if (bodyString.isBlank()) {
                        emptyRsp()
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", true)
                            && !bodyString.trimStart().startsWith("{")
                            && !bodyString.trimStart().startsWith("[")
                        ) {
                            val error = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                                throw error
                            }
                            emptyRsp()
                        } else {
                            globalGson.fromJson(bodyString, rspType)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // A NetException is rethrown as is. Any other exception is wrapped
                // with this request as its cause.
                val error = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                    throw error
                }
                emptyRsp()
            }

            val cmd = "consumeDs"
            // Null data stays null inside the success despite the declared Result<String>.
            toBaseResult(rsp, cmd) { updateToken() }.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<String>() {}.type
                        val dataJson = cwdrGson.toJson(data)
                        cwdrGson.fromJson<String>(dataJson, type)
                    } catch (e: Exception) {
                        ALog.e("CWDR $cmd: 数据解析失败", e.message.toString())
                        throw CwdrError.ServerError(-2, "CWDR $cmd: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            } as Result<String>
        } catch (e: Exception) {
            ALog.e("CWDR consumeDs: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    override suspend fun totalAllCount(totalAllCountReq: TotalAllCountReq?): Result<String?> {
        // Posts a count request as JSON and returns the server data as a nullable String.
        return try {
            updateToken()
            val keyRequest = CwdrServerUrls.totalAllCount

            // A null request sends the literal '{}' as the body.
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

            // A NetException thrown inside this block was already declined by the global handler;
            // the catch below rethrows it unchanged.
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
                                try {
                                    globalGson.fromJson<CwdrBaseRsp>("{}", object : TypeToken<CwdrBaseRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson<CwdrBaseRsp>("[]", object : TypeToken<CwdrBaseRsp>() {}.type)
                                }
                            }
                        }
                    }
            } catch (e: Exception) {
                // A declined NetException is thrown on unchanged; other failures are wrapped and
                // offered to the handler once.
                if (e is NetException) throw e
                val netEx = NetException(request, e.message, e)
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
            // After isFailure the exception is present, so the failure is rebuilt with the same
            // exception under the new type.
            if (baseResult.isFailure) {
                return Result.failure(baseResult.exceptionOrNull()!!)
            }

            val data = baseResult.getOrNull()

            // The conversion runs inside runCatching, so a ServerError(-2) comes back as a failure
            // instead of reaching the outer catch.
            runCatching {
                if (data != null) {
                    try {
                        val dataType = object : TypeToken<String>() {}.type
                        val dataJson = cwdrGson.toJson(data)
                        cwdrGson.fromJson<String>(dataJson, dataType)
                    } catch (e: Exception) {
                        ALog.e("CWDR totalAllCount: 数据解析失败", e.message.toString())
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
            ALog.e("CWDR totalAllCount: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    /**
     * 保存配置
     */
    override suspend fun saveConfig(
        saveConfigReq: SaveConfigReq
    ): Result<CwdrUpdateTokenRsp?> {
        // Built before the try from five fields of SaveConfigReq in constructor order: barCode,
        // machineId, machinePsd, pubwinProduct and barIp.
        val req = CwdrSaveConfigReq(
            saveConfigReq.barCode,
            saveConfigReq.machineId,
            saveConfigReq.machinePsd,
            saveConfigReq.pubwinProduct,
            saveConfigReq.barIp
        )
        return try {
            updateToken()
            // httpPostForm sends req as a form, and the transport checks are done by that helper.
            val apiRsp = CwdrServerUrls.configUpload.httpPostForm<CwdrBaseRsp>(req)
            toBaseResult(apiRsp, "saveConfig") {
                updateToken()
            }.mapCatching {
                // Re-map the generic payload into the typed response via the CWDR Gson instance
                if (it != null) {
                    try {
                        val type: Type = object : TypeToken<CwdrUpdateTokenRsp>() {}.type
                        val json = cwdrGson.toJson(it)
                        // The reply is read as CwdrUpdateTokenRsp, the same model updateToken
                        // reads its token from.
                        cwdrGson.fromJson<CwdrUpdateTokenRsp>(json, type)
                    } catch (err: Exception) {
                        ALog.e("CWDR saveConfig: 数据解析失败", err.message.toString())
                        throw CwdrError.ServerError(
                            -2, "CWDR saveConfig: 数据解析失败: ${err.message}"
                        )
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR saveConfig: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    //    ============================
//    2、机床版本信息
//    ============================
    /**
     * 机床版本信息
     * @param machineType 机床类型 (bas)
     * @return Result<CwdrVersionRsp?>
     */
    override suspend fun getVersionData(machineType: String): Result<CwdrVersionRsp?> {
        // Same endpoint and bas key as getVersionInfo, but the caller picks the machine type and
        // receives the raw CwdrVersionRsp instead of a mapped VersionModel.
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
                    append(if (url.contains("?")) "&" else "?")
                    append(query)
                }
            }
            val request = Request.Builder().url(url).get().build()

            // 空响应或被全局处理器吞掉的错误时，返回一个空对象
            val rspType = object : TypeToken<CwdrBaseRsp>() {}.type
            fun emptyRsp(): CwdrBaseRsp = try {
                globalGson.fromJson("{}", rspType)
            } catch (e: Exception) {
                globalGson.fromJson("[]", rspType)
            }

            // Non-null in every branch; a declined error leaves through the outer catch.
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
                if (e is NetException) throw e
                // A NetException thrown inside the try is rethrown as it is rather than wrapped
                // again. Other errors, such as Gson parse failures, keep their cause.
                val netException = NetException(request, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                    throw netException
                }
                emptyRsp()
            }

            // 业务错误码处理
            val toBaseResult = toBaseResult(rsp, "getVersionData") { updateToken() }
            // A conversion error becomes ServerError(-2) inside the Result; null data gives a
            // successful null.
            toBaseResult.mapCatching { data ->
                if (data != null) {
                    try {
                        val type = object : TypeToken<CwdrVersionRsp>() {}.type
                        val json = cwdrGson.toJson(data)
                        cwdrGson.fromJson<CwdrVersionRsp>(json, type)
                    } catch (e: Exception) {
                        // 数据转换失败
                        ALog.e(
                            "CWDR getVersionData: 数据解析失败",
                            e.message.toString()
                        )
                        throw CwdrError.ServerError(-2, "CWDR getVersionData: 数据解析失败: ${e.message}")
                    }
                } else {
                    null
                }
            }
        } catch (e: Exception) {
            ALog.e("CWDR getVersionData: 网络异常", e.message.toString())
            Result.failure(e)
        }
    }

    /**
     * 先刷新 token，再执行 [block]
     */
    private suspend inline fun <T> safeCall(block: suspend () -> T): T {
        // updateToken handles its own request failures, so block normally runs even when the
        // refresh failed; exceptions from block reach the caller unchanged.
        updateToken()
        return block()
    }

    // ─── errcode 映射层 ──────────────────────────────────────────────────────

    /**
     * 核心适配函数（内部）：将原始 CwdrBaseRsp 转为 Result<Any>
     *   - success: errcode==0，data 为业务数据（或 null）
     *   - failure: errcode!=0，或 rsp 为 null
     *
     * errcode 处理策略：
     *   0             → success
     *   -1（或缺失）  → 业务失败
     *   1009          → 设备过期，发 "expired" eventBus
     *   1003 / 1004   → token 失效，清 tokenGetTime 触发 updateToken() 后返回 failure
     *   1005          → 设备未配置，发 "unbind" eventBus
     *   其他非零      → ServerError(errcode, errMsg)
     */
    private suspend fun toBaseResult(
        rsp: CwdrBaseRsp?,
        apiName: String,
        function: suspend () -> Unit
    ): Result<Any?> {
        // Nullable envelopes, as in queryChargeQr and updateToken, reach this check; a null
        // becomes an IllegalStateException rather than a CwdrError.
        if (rsp == null) {
            ALog.e(message = "CWDR $apiName: 响应为空 rsp == null")
            return Result.failure(IllegalStateException("CWDR $apiName: response is null"))
        }
        // A missing errcode counts as -1, so an empty '{}' envelope from a handled error, if it
        // leaves errcode null, is reported as a business failure with '未知错误'.
        val errcode = rsp.errcode ?: -1

        val errMsg = rsp.errmsg ?: "未知错误"
        when (errcode) {
            0 -> {
                ALog.d(message = "CWDR $apiName: 请求成功")
                // rsp.data is returned untyped; each caller converts it to its own model through
                // cwdrGson.
                return Result.success(rsp.data)
            }

            -1 -> {
                ALog.e(message = "CWDR $apiName: 业务失败: $errMsg (code=$errcode)")
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }

            1009 -> {
                ALog.e(message = "CWDR $apiName: 设备已过期: $errMsg")
                // A PushModel with type 'expired' goes to the default EventBus for any subscriber,
                // and the call still fails with the server's code.
                EventBus.getDefault().post(PushModel<Any>().apply {
                    type = "expired"
                })
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }

            1003, 1004 -> {
                ALog.w(message = "CWDR $apiName: token 失效 (code=$errcode, msg=$errMsg)，触发 updateToken()")
                // Throwable is caught so that a failed refresh cannot replace the ServerError; the
                // caller gets 1003 or 1004 either way and has to repeat its request to use the new
                // token.
                try {
                    Config.tokenGetTime = 0L  // 将 token 获取时间置 0，强制刷新
                    function.invoke()
                } catch (e: Throwable) {
                    ALog.e(
                        "CWDR $apiName: 刷新 token 失败",
                        e.message.toString()
                    )
                }
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }

            1005 -> {
                ALog.w(message = "CWDR $apiName: 未配置: $errMsg")
                // A PushModel with type 'unbind' is posted the same way as the expired event, and
                // the call fails with code 1005.
                EventBus.getDefault().post(PushModel<Any>().apply {
                    type = "unbind"
                })
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }

            else -> {
                // Every other non-zero code, for example 500, becomes ServerError with that code
                // and the server message.
                ALog.e(message = "CWDR $apiName: 请求失败, errcode=$errcode, msg=$errMsg")
                return Result.failure(CwdrError.ServerError(errcode, errMsg))
            }
        }
    }

    /**
     * 泛型版 errcode 映射层：在 [toBaseResult] 基础上将 data（Any）
     * 经 Gson 反序列化为 [T]；解析失败时返回 ServerError(-2)。
     */
    private suspend inline fun <reified T> toCwdrResultTyped(
        rsp: CwdrBaseRsp?,
        apiName: String,
        noinline function: suspend () -> Unit
    ): Result<T?> {
        // Every errcode side effect of toBaseResult, such as EventBus posts or the token reset,
        // happens before any conversion.
        val baseResult = toBaseResult(rsp, apiName,function)
        // A failure holds an exception, so it is rebuilt under the new type Result<T?> with that
        // same exception.
        if (!baseResult.isSuccess) return Result.failure(baseResult.exceptionOrNull()!!)
        return runCatching {
            val rawData = baseResult.getOrNull()
            rawData?.let {
                try {
                    // convertByJson uses the reified T, so generic targets such as List<X> keep
                    // their element type.
                    it.convertByJson<T>()
                } catch (e: Exception) {
                    ALog.e(
                        "CWDR $apiName: 数据解析失败",
                        e.message.toString()
                    )
                    throw CwdrError.ServerError(-2, "CWDR $apiName: 数据解析失败: ${e.message}")
                }
            }
        }
    }
    /**
     * A public member extension, so it can be called on any object within this class's scope; a
     * reified T lets TypeToken record the full target type.
     */
    inline fun <reified T> Any.convertByJson(): T {
        val type = object : TypeToken<T>() {}.type
        // The round trip goes through cwdrGson, matching the per-method conversions above rather
        // than globalGson.
        val json = cwdrGson.toJson(this)
        return cwdrGson.fromJson(json, type)
    }
}
