/*
 * Implements the real-name audit repository for one vendor: JSON-over-HTTP calls for token login,
 * two-step card opening, order status, charging and balance checks, plus a TCP billing channel run
 * by a separate transport. Each HTTP call follows one pattern. It builds an OkHttp request on
 * HttpUtils.apiClient and passes HTTP errors, non-JSON bodies and exceptions to
 * HttpUtils.globalNetExceptionHandler, which can accept them to get an empty parsed model. Parsed
 * models then go through checkSuccess, and a TokenExpired failure makes each business call run
 * login and repeat itself. The token and its fetch time are kept in MMKV and copied into the
 * default header interceptor for the current host. The billing transport and its Netty manager are
 * replaced together by updateHost.
 */
package com.miterix.data.audit.realname.huoyan

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.sikcore.thread.ThreadUtils
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.encodeQuery
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.valvora.siknet.tcp.netty.core.manager.NettyClientManager
import com.tencent.mmkv.MMKV
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.data.audit.realname.huoyan.model.req.HuoYCheckIsAmountReq
import com.miterix.data.audit.realname.huoyan.model.req.HuoYGetTokenReq
import com.miterix.data.audit.realname.huoyan.model.req.HuoYOpenCardStep1Req
import com.miterix.data.audit.realname.huoyan.model.req.HuoYOpenCardStep2Req
import com.miterix.data.audit.realname.huoyan.model.req.HuoYUserChargeReq
import com.miterix.data.audit.realname.huoyan.model.rsp.BaseRsp
import com.miterix.data.audit.realname.huoyan.model.rsp.HuoYCheckIsAmountRsp
import com.miterix.data.audit.realname.huoyan.model.rsp.HuoYEmptyRsp
import com.miterix.data.audit.realname.huoyan.model.rsp.HuoYGetTokenRsp
import com.miterix.data.audit.realname.huoyan.model.rsp.HuoYOpenCardStep1Rsp
import com.miterix.data.audit.realname.huoyan.model.rsp.HuoYOrderStatusRsp
import com.miterix.data.audit.realname.huoyan.model.rsp.HuoYUserChargeRsp
import com.miterix.data.audit.realname.huoyan.utils.HuoYanSignUtils
import com.miterix.data.billing.config.BillingChenShuoConfig
import com.miterix.data.billing.transport.JfBillingTransport
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.config.HuoYanTestMode
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.model.common.CommonResponse
import com.miterix.domain.audit.realname.model.config.RealNameDeviceConfig
import com.miterix.domain.audit.realname.model.config.SyncDeviceConfigReq
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.info.CheckIsAmountReq
import com.miterix.domain.audit.realname.model.info.CheckIsAmountRsp
import com.miterix.domain.audit.realname.model.info.CheckOrderStatusReq
import com.miterix.domain.audit.realname.model.info.CheckOrderStatusRsp
import com.miterix.domain.audit.realname.model.info.UserChargeReq
import com.miterix.domain.audit.realname.model.info.UserChargeRsp
import com.miterix.domain.audit.realname.model.login.RealNameLoginReq
import com.miterix.domain.billing.model.common.BaseRsp as BillingBaseRsp
import com.miterix.domain.common.error.toDisplayMessage
import com.miterix.domain.entity.MainDataModel
import kotlinx.coroutines.delay
import java.util.Date
import java.util.concurrent.ConcurrentHashMap
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Holds per-instance state: the billing connection pair, the place id the cached token was fetched
 * for, and the step-1 timestamps of card openings still being polled.
 */
class HuoYanAuditRealNameRepository(override val vendor: AuditRealNameVendor) : BaseAuditRealNameRepository() {

    /**
     * Declared before billingTransport because Kotlin runs property initializers in order and the
     * transport is built from this manager. It is a var so updateHost can swap in a fresh one.
     */
    private var nettyClientManager: NettyClientManager = NettyClientManager(BillingChenShuoConfig())

    /**
     * Also a var, because updateHost replaces it. Every billing method reads this field when it
     * runs, so after a swap they all use the new transport.
     */
    private var billingTransport: JfBillingTransport = JfBillingTransport(

        nettyClientManager, vendor
    )

    /**
     * Stops whichever transport is current without replacing it, so a later login calls start on
     * this same object.
     */
    fun stopBilling() {
        billingTransport.stop()
    }

    /**
     * Kept in memory only and starts empty. A new instance with a non-empty place id therefore
     * refetches the token on its first login, even when the cached token is under 12 hours old.
     */
    private var currentPlaceId = ""

    /**
     * 校验返回码：SUCCESS 及 extraCodes 视为成功，code=8 视为 token 过期
     */
    private fun <T : BaseRsp> T.checkSuccess(extraCodes: List<Int> = emptyList()): Result<T> =
        when {
            (listOf(HuoYErrorCode.SUCCESS.code) + extraCodes).contains(code) -> Result.success(this)
            // Reached only when code is not in the accepted list. If a caller put 8 into
            // extraCodes, that reply would count as success and never become TokenExpired.
            code == 8 -> {
                // 服务端判定 token 过期，清除本地缓存以便下次登录重新获取
                MMKV.defaultMMKV().encode("TOKEN_DATA", "")
                // confirmActivate, checkOrderStatus, userCharge and checkIsAmount test for this
                // type before calling login and retrying. Since TOKEN_DATA was just emptied, that
                // login cannot take its cached-token shortcut.
                Result.failure(AuditRealNameError.TokenExpired(message))
            }
            else -> Result.failure(Exception("$code: $message"))
        }

    /**
     * 解析空响应，先按对象再按数组
     */
    private inline fun <reified R> parseEmpty(): R =
        try {
            // For an object model this gives an instance holding only what Gson fills from an
            // empty object. A list type rejects "{}" and falls to the catch, where "[]" gives an
            // empty list. If both attempts fail, the second exception reaches the caller.
            globalGson.fromJson("{}", object : TypeToken<R>() {}.type)
        } catch (_: Exception) {
            globalGson.fromJson("[]", object : TypeToken<R>() {}.type)
        }

    /**
     * 以 JSON 方式 POST 当前对象并解析响应
     */
    private inline fun <T, reified R> T.post(url: String): R {
        // A String receiver is sent unchanged as the body. A null receiver becomes an empty JSON
        // object, and any other value is serialized with globalGson.
        val jsonBody = (this as? String) ?: if (this == null) "{}" else globalGson.toJson(this)
        // The URL and the full body are logged only while HttpUtils request logging is on.
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", jsonBody)
        }

        // The body is always labelled as UTF-8 JSON, whatever type the receiver had.
        val requestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // The call runs synchronously on the calling thread. use closes the response after its
        // body has been read once into a string.
        return try {
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                // A non-2xx status becomes a NetException. If the global handler returns true, the
                // caller gets an empty model; otherwise the exception is thrown.
                if (!response.isSuccessful) {
                    val ex = NetException(request, buildHttpErrorMessage(response.code, body), null)
                    if (HttpUtils.globalNetExceptionHandler.invoke(request, ex) == true) {
                        parseEmpty<R>()
                    } else {
                        throw ex
                    }
                } else if (body.isBlank()) {
                    parseEmpty<R>()
                } else {
                    // A body counts as JSON when Content-Type mentions json, or when it starts
                    // with { or [ after leading whitespace. For example, an HTML page with status
                    // 200 and text/html fails all three tests and takes the NetException path
                    // below.
                    val contentType = response.header("Content-Type").orEmpty()
                    val looksJson = contentType.contains("json", ignoreCase = true)
                            || body.trimStart().startsWith("{")
                            || body.trimStart().startsWith("[")
                    if (!looksJson) {
                        val ex = NetException(request, "Non-JSON response. Content-Type=$contentType, body=$body", null)
                        // When the handler accepts a non-JSON body, the caller gets an empty model
                        // instead of a Gson parse error.
                        if (HttpUtils.globalNetExceptionHandler.invoke(request, ex) == true) {
                            parseEmpty<R>()
                        } else {
                            throw ex
                        }
                    } else {
                        // A Gson parse failure here is not a NetException, so the catch below
                        // wraps it and lets the handler decide once more.
                        globalGson.fromJson<R>(body, object : TypeToken<R>() {}.type)
                    }
                }
            }
        } catch (ex: Exception) {
            // NetExceptions thrown inside the try were already declined by the handler and are
            // rethrown as is. Anything else is wrapped so the handler always receives a
            // NetException.
            if (ex is NetException) throw ex
            val e = NetException(request, ex.message, ex)
            if (HttpUtils.globalNetExceptionHandler.invoke(request, e) == true) {
                parseEmpty<R>()
            } else {
                throw e
            }
        }
    }

    /**
     * Returns success with no network call when the cached token is still valid for the current
     * place; otherwise it fetches a new token synchronously. A NetException thrown by post is not
     * caught here, so it leaves login as an exception rather than a failed Result.
     */
    override suspend fun login(req: RealNameLoginReq): Result<Unit> {
        // Billing TCP start is handed to ThreadUtils.runOnIO and not awaited, so login's result
        // does not depend on it. A start failure is only logged.
        ThreadUtils.runOnIO {
            try {
                billingTransport.start()
            } catch (e: Exception) {

                ALog.e("计费TCP连接启动失败", e.message ?: e.toString())
            }
        }
        
        // 检查token是否过期
        val tokenUpdateTime = MMKV.defaultMMKV().decodeLong("TOKEN_UPDATE_TIME", 0)

        // A stored value containing the text null is treated as having no token. It is cleared
        // here, so the expiry test below sees an empty token.
        var tokenData = MMKV.defaultMMKV().decodeString("TOKEN_DATA", "")!!
        if (tokenData.contains("null")) {
            MMKV.defaultMMKV().encode("TOKEN_DATA", "")
            tokenData = ""
        }
        val mainDataModel = MainDataModel.mainData
        // The token is refreshed when any of these holds: TimeUtils.diffInHours reports 12 or more
        // hours since TOKEN_UPDATE_TIME, there is no token, or the place id differs from the one
        // last fetched for. A missing TOKEN_UPDATE_TIME decodes as 0, the epoch, which always
        // falls far past 12 hours.
        val isExpire =
            TimeUtils.diffInHours(Date(tokenUpdateTime), Date()) >= 12 || tokenData.isEmpty() || currentPlaceId != mainDataModel.placeId
        if (!isExpire) {
            ALog.i("token未过期")
            // 设置 Token 请求头
            DefaultHeaderInterceptor.headersForHost(HuoYApiUrls.currentHost())["token"] = tokenData
            return Result.success(Unit)
        }

        // currentPlaceId is updated only once the fetch succeeds.
        val (sign, signTimestamp) = HuoYanSignUtils.getSignData()
        ALog.i("火眼token获取")
        // getSignData returns a sign together with the timestamp it was made for, and both go into
        // the request. When the place id is empty, test mode sends a fixed test id; otherwise an
        // empty id is sent.
        val req = HuoYGetTokenReq(
            apiKey = HuoYanSignUtils.getApiKeY(),
            sign = sign,
            time = signTimestamp,
            placeId = mainDataModel.placeId.ifEmpty { if (HuoYanTestMode.IS_TEST_MODE) "3623230235" else "" },
        ).post<HuoYGetTokenReq, HuoYGetTokenRsp>(
            url = HuoYApiUrls.TOKEN
        )
        // Logged a second time after the blocking fetch returns, so the two identical lines
        // bracket the call.
        ALog.i("火眼token获取")
        // A code-8 reply becomes TokenExpired here as well and clears TOKEN_DATA. The final map
        // drops the token value, so callers only learn success or failure.
        return req.checkSuccess()
            .onSuccess {
                ALog.i("获取token成功")
                currentPlaceId = mainDataModel.placeId
                //接口成功的话，纪录更新时间
                MMKV.defaultMMKV().encode("TOKEN_UPDATE_TIME", Date().time)
                // The token and its fetch time are written together, which keeps the 12-hour check
                // tied to this token.
                MMKV.defaultMMKV().encode("TOKEN_DATA", it.data)

                // 设置 Token 请求头
                DefaultHeaderInterceptor.headersForHost(HuoYApiUrls.currentHost())["token"] = it.data
            }
            .onFailure {
                // toDisplayMessage formats the failure for the log only; the failure itself is
                // still returned.
                ALog.i("获取token失败:${it.toDisplayMessage()}")
            }
            .map { }
    }

    /**
     * Returns a fixed configuration without a network call, so every caller gets the same values
     * whatever the request holds.
     */
    override suspend fun syncDeviceConfig(req: SyncDeviceConfigReq): Result<RealNameDeviceConfig> =
        Result.success(
            RealNameDeviceConfig(
                canOpenCard = true,
                cardOpenCountByDay = 60,
                isCacheCard = true,
                isUseNfcApp = true,
                ignoreBalance = true,
                isUseHadesReader = false,
                defaultYkDeposit = null,
                idCardReadTimeOutCount = 1.0,
                yuapReadTimeOutCount = 1.0,
                useWisiReader = false,
                useJieMaReader = false,
                useWLDUReader = false
            )
        )

    // 缓存开卡第一步返回的 timestamp，跨轮询复用
    private val activateTimestampMap = ConcurrentHashMap<String, Long>()

    /**
     * Does nothing and reports success; for this vendor, opening and activating the card happens
     * in confirmActivate.
     */
    override suspend fun activateByIdCard(req: IdCardActivateReq): Result<Any> = Result.success(Unit)

    /**
     * 上卡开卡（隐式激活）
     * 先开卡获取timestamp，再查询开卡状态获取开卡结果
     */
    override suspend fun confirmActivate(req: ConfirmActivateReq): Result<ConfirmActivateRsp> {
        // The id number is the cache key, so calls for the same id share one step-1 timestamp. A
        // missing phone or photo is sent as an empty string.
        val idCard = req.idNo
        val phone = req.phone ?: ""

        // 1. 检查缓存，如果有则跳过开卡直接查询（防止重复开卡）
        val cachedTimestamp = activateTimestampMap[idCard]
        // A cached entry means step 1 already succeeded for this id and no finished result has
        // removed the entry yet.
        val timestamp = if (cachedTimestamp != null) {

            cachedTimestamp
        } else {
            // 开卡
            val openResult = HuoYOpenCardStep1Req(
                identiCard = idCard,
                phone = phone,
                faceData = req.realPhoto ?: ""
            ).post<HuoYOpenCardStep1Req, HuoYOpenCardStep1Rsp>(url = HuoYApiUrls.OPEN_CARD_STEP1)
                .checkSuccess(listOf(HuoYErrorCode.CARD_WAITING.code))

            // Step 1 accepts both the success code and the waiting code. Any other result fails
            // here before a timestamp is cached.
            if (openResult.isFailure) {
                val e = openResult.exceptionOrNull()
                if (e is AuditRealNameError.TokenExpired) {
                    // token 过期时重新登录后重试
                    login(RealNameLoginReq()).onFailure { return Result.failure(it) }
                    // Nothing was cached for this id yet, so the retry sends step 1 again with the
                    // new token. Each further token expiry adds one more nested call.
                    return confirmActivate(req)
                }
                return Result.failure(e ?: AuditRealNameError.BusinessInvalid("未知错误"))
            }
            val openRsp = openResult.getOrNull()
                ?: return Result.failure(AuditRealNameError.BusinessInvalid("火眼开卡第一步未返回timestamp"))

            val ts = openRsp.timestamp

            // 缓存 timestamp
            activateTimestampMap[idCard] = ts
            ts
        }

        // 2. 查询开卡状态（最多重试 3 次，每次等待 3 秒）
        for (i in 1..3) {
            // Every round sends the same timestamp as scanCodeTime. For example, success on the
            // second round returns after one 3-second delay. Three waiting replies give the
            // fallback below after three delays, about 9 seconds plus request time.
            val statusResult = HuoYOpenCardStep2Req(
                identiCard = idCard,
                phone = phone,
                scanCodeTime = timestamp
            ).post<HuoYOpenCardStep2Req, HuoYEmptyRsp>(url = HuoYApiUrls.OPEN_CARD_STEP2)
                .checkSuccess(listOf(HuoYErrorCode.CARD_WAITING.code))

            val error = statusResult.exceptionOrNull()
            if (error != null) {
                if (error is AuditRealNameError.TokenExpired) {
                    // token 过期时重新登录后重试
                    login(RealNameLoginReq()).onFailure { return Result.failure(it) }
                    // Unlike the step-1 retry, the cache still holds this id's timestamp, so the
                    // repeated call skips step 1 and resumes polling with the same timestamp.
                    return confirmActivate(req)
                }
                // Any other error drops the cached timestamp, so the next confirmActivate for this
                // id starts again at step 1.
                activateTimestampMap.remove(idCard)
                return Result.failure(error)
            }
            // getOrThrow cannot throw here, because the failure case has already returned above.
            val statusRsp = statusResult.getOrThrow()

            val isSuccess = statusRsp.code == HuoYErrorCode.SUCCESS.code
            val isWaiting = statusRsp.code == HuoYErrorCode.CARD_WAITING.code

            // Any code other than the waiting code ends polling. Since checkSuccess only let the
            // success and waiting codes through, this branch returns the success result.
            if (isSuccess || !isWaiting) {
                // 开卡完成（成功或失败），清除缓存
                activateTimestampMap.remove(idCard)

                return Result.success(
                    ConfirmActivateRsp(
                        success = isSuccess,
                        errorMsg = statusRsp.message,
                        cardWait = isWaiting
                    )
                )
            }
            // 仍在等待，延迟 3 秒重试
            delay(3000L)
        }

        // 3 次轮询后仍在等待（保留缓存，下次重试可继续轮询）
        return Result.success(
            ConfirmActivateRsp(
                success = false,
                errorMsg = "卡片仍在等待状态",
                cardWait = true
            )
        )
    }

    /**
     * 查询订单状态
     */
    override suspend fun checkOrderStatus(checkOrderStatusReq: CheckOrderStatusReq): Result<CheckOrderStatusRsp> {
        // The order number is appended as a path segment, as given, rather than as a query
        // parameter.
        val url = HuoYApiUrls.ORDER_STATUS + "/" + checkOrderStatusReq.orderNo
        val logger = HttpUtils.isLoggerInRequest
        // With params empty, nothing is appended below and urlWithParams equals url. If params
        // gains entries, the query is joined with & when the URL already has one, and with ?
        // otherwise.
        val params = emptyMap<String, Any?>()
        
        if (logger) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", params.toJson())
        }

        // Build URL with query params
        val urlWithParams = buildString {
            append(url)
            if (params.isNotEmpty()) {
                val queryString = encodeQuery(params)
                if (contains("?")) {
                    append("&")
                } else {
                    append("?")
                }
                append(queryString)
            }
        }

        val request = Request.Builder()
            .url(urlWithParams)
            .get()
            .build()

        // Uses the same error policy as post, written out for a GET. Failures the handler accepts
        // give an empty model, and declined ones leave checkOrderStatus as a NetException.
        val rsp: HuoYOrderStatusRsp = try {
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val ex = NetException(request, buildHttpErrorMessage(response.code, body), null)
                    if (HttpUtils.globalNetExceptionHandler.invoke(request, ex) == true) {
                        // Return empty response on error
                        try {
                            globalGson.fromJson("{}", object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                        } catch (_: Exception) {
                            globalGson.fromJson("[]", object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                        }
                    } else {
                        throw ex
                    }
                } else {
                    if (body.isBlank()) {
                        try {
                            globalGson.fromJson("{}", object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                        } catch (_: Exception) {
                            globalGson.fromJson("[]", object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                        }
                    } else {
                        val contentType = response.header("Content-Type").orEmpty()
                        val looksJson = contentType.contains("json", ignoreCase = true)
                                || body.trimStart().startsWith("{")
                                || body.trimStart().startsWith("[")
                        if (!looksJson) {
                            val ex = NetException(request, "Non-JSON response. Content-Type=$contentType, body=$body", null)
                            if (HttpUtils.globalNetExceptionHandler.invoke(request, ex) == true) {
                                try {
                                    globalGson.fromJson("{}", object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson("[]", object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                                }
                            } else {
                                throw ex
                            }
                        } else {
                            globalGson.fromJson(body, object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            if (ex is NetException) throw ex
            val e = if (ex is NetException) ex else NetException(request, ex.message, ex)
            if (HttpUtils.globalNetExceptionHandler.invoke(request, e) == true) {
                try {
                    globalGson.fromJson("{}", object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                } catch (_: Exception) {
                    globalGson.fromJson("[]", object : TypeToken<HuoYOrderStatusRsp>() {}.type)
                }
            } else {
                throw e
            }
        }

        // Check if response is success
        val checkedRsp = rsp.checkSuccess()

        // Only the success code is accepted here. A token expiry runs login and repeats the whole
        // GET once for each expiry.
        checkedRsp.onFailure {
            if (it is AuditRealNameError.TokenExpired) {
                // token 过期时重新登录后重试
                login(RealNameLoginReq()).onFailure { return Result.failure(it) }
                return checkOrderStatus(checkOrderStatusReq)
            }
            return Result.failure(it)
        }

        // Only orderNo and orderStatus are copied into the domain response; the vendor code and
        // message are not passed on when the call succeeds.
        val orderData = rsp.data
        return Result.success(
            CheckOrderStatusRsp(
                orderNo = orderData.orderNo,
                orderStatus = orderData.orderStatus,
            )
        )
    }

    /**
     * 用户充值/计费
     */
    override suspend fun userCharge(userChargeReq: UserChargeReq): Result<UserChargeRsp> {
        // Builds the body from three fields of the domain request, with idCard sent as the
        // vendor's identiCard field.
        val url = HuoYApiUrls.USER_CHARGE
        val req = HuoYUserChargeReq(
            identiCard = userChargeReq.idCard,
            barcode = userChargeReq.barcode,
            payMethodId = userChargeReq.payMethodId
        )
        val jsonBody = globalGson.toJson(req)
        val logger = HttpUtils.isLoggerInRequest
        
        if (logger) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", jsonBody)
        }

        val requestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        // Same request and fallback policy as post and checkOrderStatus, typed for the charge
        // response.
        val rsp: HuoYUserChargeRsp = try {
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val ex = NetException(request, buildHttpErrorMessage(response.code, body), null)
                    if (HttpUtils.globalNetExceptionHandler.invoke(request, ex) == true) {
                        // Return empty response on error
                        try {
                            globalGson.fromJson("{}", object : TypeToken<HuoYUserChargeRsp>() {}.type)
                        } catch (_: Exception) {
                            globalGson.fromJson("[]", object : TypeToken<HuoYUserChargeRsp>() {}.type)
                        }
                    } else {
                        throw ex
                    }
                } else {
                    if (body.isBlank()) {
                        try {
                            globalGson.fromJson("{}", object : TypeToken<HuoYUserChargeRsp>() {}.type)
                        } catch (_: Exception) {
                            globalGson.fromJson("[]", object : TypeToken<HuoYUserChargeRsp>() {}.type)
                        }
                    } else {
                        val contentType = response.header("Content-Type").orEmpty()
                        val looksJson = contentType.contains("json", ignoreCase = true)
                                || body.trimStart().startsWith("{")
                                || body.trimStart().startsWith("[")
                        if (!looksJson) {
                            val ex = NetException(request, "Non-JSON response. Content-Type=$contentType, body=$body", null)
                            if (HttpUtils.globalNetExceptionHandler.invoke(request, ex) == true) {
                                try {
                                    globalGson.fromJson("{}", object : TypeToken<HuoYUserChargeRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson("[]", object : TypeToken<HuoYUserChargeRsp>() {}.type)
                                }
                            } else {
                                throw ex
                            }
                        } else {
                            globalGson.fromJson(body, object : TypeToken<HuoYUserChargeRsp>() {}.type)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            if (ex is NetException) throw ex
            val e = NetException(request, ex.message, ex)
            if (HttpUtils.globalNetExceptionHandler.invoke(request, e) == true) {
                try {
                    globalGson.fromJson("{}", object : TypeToken<HuoYUserChargeRsp>() {}.type)
                } catch (_: Exception) {
                    globalGson.fromJson("[]", object : TypeToken<HuoYUserChargeRsp>() {}.type)
                }
            } else {
                throw e
            }
        }

        // Check if response is success
        val checkedRsp = rsp.checkSuccess()

        // If response has error code, return failure
        checkedRsp.onFailure {
            // After login, the identical charge body is sent again under the new token.
            if (it is AuditRealNameError.TokenExpired) {
                // token 过期时重新登录后重试
                login(RealNameLoginReq()).onFailure { return Result.failure(it) }
                return userCharge(userChargeReq)
            }
            return Result.failure(it)
        }

        // returnUrl and orderNo are read from the top level of the vendor response, not from a
        // nested data object as in checkOrderStatus.
        return Result.success(
            UserChargeRsp(
                returnUrl = rsp.returnUrl,  // 使用 returnUrl 作为充值结果 URL
                orderNo = rsp.orderNo
            )
        )
    }

    /**
     * 查询余额
     */
    override suspend fun checkIsAmount(checkIsAmountReq: CheckIsAmountReq): Result<CheckIsAmountRsp> {
        val url = HuoYApiUrls.CHECK_IS_AMOUNT
        // idCard, phone and userName are mapped one-to-one onto the vendor request. The same
        // inline request and fallback policy as userCharge follows.
        val req = HuoYCheckIsAmountReq(
            identiCard = checkIsAmountReq.idCard,
            phone = checkIsAmountReq.phone,
            userName = checkIsAmountReq.userName
        )
        val jsonBody = globalGson.toJson(req)
        val logger = HttpUtils.isLoggerInRequest

        if (logger) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", jsonBody)
        }

        val requestBody = jsonBody.toRequestBody("application/json; charset=utf-8".toMediaType())
        val request = Request.Builder()
            .url(url)
            .post(requestBody)
            .build()

        val rsp: HuoYCheckIsAmountRsp = try {
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val body = response.body?.string().orEmpty()
                if (!response.isSuccessful) {
                    val ex = NetException(request, buildHttpErrorMessage(response.code, body), null)
                    if (HttpUtils.globalNetExceptionHandler.invoke(request, ex) == true) {
                        // Return empty response on error
                        try {
                            globalGson.fromJson("{}", object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                        } catch (_: Exception) {
                            globalGson.fromJson("[]", object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                        }
                    } else {
                        throw ex
                    }
                } else {
                    if (body.isBlank()) {
                        try {
                            globalGson.fromJson("{}", object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                        } catch (_: Exception) {
                            globalGson.fromJson("[]", object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                        }
                    } else {
                        val contentType = response.header("Content-Type").orEmpty()
                        val looksJson = contentType.contains("json", ignoreCase = true)
                                || body.trimStart().startsWith("{")
                                || body.trimStart().startsWith("[")
                        if (!looksJson) {
                            val ex = NetException(request, "Non-JSON response. Content-Type=$contentType, body=$body", null)
                            if (HttpUtils.globalNetExceptionHandler.invoke(request, ex) == true) {
                                try {
                                    globalGson.fromJson("{}", object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                                } catch (_: Exception) {
                                    globalGson.fromJson("[]", object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                                }
                            } else {
                                throw ex
                            }
                        } else {
                            globalGson.fromJson(body, object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                        }
                    }
                }
            }
        } catch (ex: Exception) {
            if (ex is NetException) throw ex
            val e = if (ex is NetException) ex else NetException(request, ex.message, ex)
            if (HttpUtils.globalNetExceptionHandler.invoke(request, e) == true) {
                try {
                    globalGson.fromJson("{}", object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                } catch (_: Exception) {
                    globalGson.fromJson("[]", object : TypeToken<HuoYCheckIsAmountRsp>() {}.type)
                }
            } else {
                throw e
            }
        }

        // Check if response is success
        // 余额不足与有余额的返回码也视为成功
        val allowedCodes = listOf(
            HuoYErrorCode.IOT_BALANCE_LACK_FIRST.code,
            HuoYErrorCode.IOT_BALANCE_LACK_NOT_FIRST.code,
            HuoYErrorCode.IOT_BALANCE_EXISTS.code
        )
        val checkedRsp = rsp.checkSuccess(allowedCodes)

        checkedRsp.onFailure {
            if (it is AuditRealNameError.TokenExpired) {
                // token 过期时重新登录后重试
                login(RealNameLoginReq()).onFailure { return Result.failure(it) }
                return checkIsAmount(checkIsAmountReq)
            }
            return Result.failure(it)
        }

        // The raw code is passed on, so the caller can tell the two balance-lack cases and the
        // balance-exists case apart from plain success. The remaining date and degree are copied
        // as received.
        return Result.success(
            CheckIsAmountRsp(
                code = rsp.code,
                message = rsp.message,
                serverRemainDate = rsp.serverRemainDate,
                serverRemainDegree = rsp.serverRemainDegree
            )
        )
    }

    /**
     * 计费TCP透传
     * 未登录时返回默认的封装 JSON 字符串
     */
    override suspend fun postBillingCommonRequest(
        postBillingReq: PostBillingReq,
        rawData: Any?
    ): Result<String> {
        // While the TCP billing session is not logged in, a default-built billing response
        // serialized to JSON is returned as a success, not a failure. Callers must inspect its
        // content to tell it apart.
        if (!billingTransport.isLoggedIn) {
            return Result.success(
                BillingBaseRsp<Any>().toJson()
            )
        }
        // Only postBillingReq is passed to the transport, and its Result is returned unchanged.
        return billingTransport.postBillingCommonRequest(postBillingReq)
    }

    /**
     * Stops the old transport before replacing it, then builds the new manager and transport
     * together so the transport never points at a discarded manager. The new start runs on
     * ThreadUtils.runOnIO, and a failure is only logged. Calls made before that start finishes
     * read isLoggedIn from the new transport.
     */
    override fun updateHost() {
        billingTransport.stop()
        nettyClientManager = NettyClientManager(BillingChenShuoConfig())

        billingTransport =  JfBillingTransport(
            nettyClientManager, vendor
        )

        ThreadUtils.runOnIO {
            try {
                billingTransport.start()
            } catch (e: Exception) {
                ALog.e("计费TCP重连失败", e.message ?: e.toString())
            }
        }
    }

    /**
     * 透传计费通用请求 (Forward 专用)
     * 火眼不支持 Forward 模式，返回错误
     */
    override suspend fun postBillingCommonRequestForward(postBillingReq: PostBillingReq): Result<CommonResponse> {
        // Delegates to the base class notSupported helper and never touches the billing transport.
        return notSupported("postBillingCommonRequest")
    }

    /**
     * 获取计费TCP连接状态
     */
    override fun isBillingLoggedIn(): Boolean = billingTransport.isLoggedIn

}
