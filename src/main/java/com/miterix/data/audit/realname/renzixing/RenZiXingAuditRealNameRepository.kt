/*
 * Implements the real-name audit repository against a remote HTTP service, sharing state through
 * two in-memory maps and the default MMKV store. The login method fetches a cafe id and a
 * price-to-days list and stores the cafe id, face fee and days in MMKV; syncDeviceConfig later
 * reads the fee back, so login has to run first for a non-zero fee. Activation takes two calls:
 * activateByIdCard caches the card details, then confirmActivate builds and posts a BrushIdCardReq
 * from them, filling gaps with defaults. generatePayOrder stores an order number per ID number,
 * which confirmActivate then uses to call either the reward endpoint or the refund endpoint, and
 * removes afterwards. postBillingCommonRequest maps billing message ids to JSON posts through the
 * private post helper and checkRtn, and all hand-built HTTP calls hand errors to the global net
 * exception handler.
 */
package com.miterix.data.audit.realname.renzixing

import android.util.Log

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.valvora.siknet.http.toMap
import com.tencent.mmkv.MMKV
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.data.audit.realname.renzixing.model.req.GetAreaPeriodSettingReq
import com.miterix.data.audit.realname.renzixing.model.req.GetMiniProgramCafeIdReq
import com.miterix.data.audit.realname.renzixing.model.rsp.GetAreaPeriodSettingRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.GetMiniProgramCafeIdRsp
import com.miterix.data.audit.realname.renzixing.utils.RenZiXingSignUtils
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.config.RenZiXingConstants
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.login.RealNameLoginReq

import java.util.HashMap
import java.util.TreeMap

import okhttp3.FormBody
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody
import com.miterix.domain.audit.realname.model.config.RealNameDeviceConfig
import com.miterix.domain.audit.realname.model.config.SyncDeviceConfigReq
import com.miterix.shared.utils.md5Hex
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.data.audit.realname.renzixing.model.EthnicType
import com.miterix.data.audit.realname.renzixing.model.req.BrushIdCardReq
import com.miterix.data.audit.realname.renzixing.model.rsp.BrushIdCardRsp
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.shared.utils.takeMaxBytesAsString
import com.valvora.sikcore.extension.getGlobalGson
import com.valvora.siknet.http.httpGet
import com.valvora.siknet.http.httpPostJson
import com.miterix.data.audit.realname.renzixing.model.req.NotifyIotPayReq
import com.miterix.data.audit.realname.renzixing.model.req.RefundMoneyReq
import com.miterix.data.audit.realname.renzixing.model.rsp.NotifyIotPayRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.RefundMoneyRsp
import com.miterix.data.audit.realname.renzixing.model.req.CreatePeriodOrderReq
import com.miterix.data.audit.realname.renzixing.model.req.GetAreaPeriodSettingByUserReq
import com.miterix.data.audit.realname.renzixing.model.rsp.CreatePeriodOrderRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.PaiboGetPeriodSettingByUserRsp
import com.miterix.domain.audit.realname.model.info.CheckIsAmountReq
import com.miterix.domain.audit.realname.model.info.CheckIsAmountRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderGenReq
import com.miterix.domain.audit.realname.model.pay.PayOrderGenRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderStatus
import com.miterix.domain.audit.realname.model.pay.PayOrderStatusReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.data.audit.realname.renzixing.model.entity.RechargeEntity
import com.miterix.data.audit.realname.renzixing.model.req.AddAmountReq
import com.miterix.data.audit.realname.renzixing.model.req.CheckOutReq
import com.miterix.data.audit.realname.renzixing.model.req.DeactivateMemberReq
import com.miterix.data.audit.realname.renzixing.model.req.QueryRateInfoReq
import com.miterix.data.audit.realname.renzixing.model.req.RenZiXingAddMemberReq
import com.miterix.data.audit.realname.renzixing.model.req.SearchActivateListReq
import com.miterix.data.audit.realname.renzixing.model.req.SearchMemberReq
import com.miterix.data.audit.realname.renzixing.model.req.SearchUpListReq
import com.miterix.data.audit.realname.renzixing.model.req.UpdateMemberReq
import com.miterix.data.audit.realname.renzixing.model.rsp.AddAmountRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.BaseRsp as RenZiXingBaseRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.CheckOutRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.CommonRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.DeactivateRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.RateInfoRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.RenZiXingAddMemberRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.SearchActivateListRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.SearchMemberRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.SearchUpListRsp
import com.miterix.data.billing.BillingMsgID
import com.miterix.data.billing.model.query.rsp.ActiveUserInfoBody
import com.miterix.data.billing.model.query.rsp.MemberInfoBody
import com.miterix.data.billing.model.query.rsp.UpMachineInfoBody
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.model.common.CommonResponse
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.common.Head
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberDeactivateReq
import com.miterix.domain.billing.model.member.MemberInfoUpdateReq
import com.miterix.domain.billing.model.member.MemberOfflineReq
import com.miterix.domain.billing.model.member.MemberQueryReq
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.query.ActiveListQueryReq
import com.miterix.domain.billing.model.query.OnlineQueryReq
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.billing.model.temp.TempCardDeactivateReq
import com.miterix.domain.billing.model.temp.TempCardOfflineReq

//任子行实名认证
class RenZiXingAuditRealNameRepository(override val vendor: AuditRealNameVendor) : BaseAuditRealNameRepository() {

    /**
     * Holds the card details given to activateByIdCard until confirmActivate reads them. Entries
     * are only added or replaced, never removed in this class, so a later activation for the same
     * ID number overwrites the earlier details.
     */
    private val userIdCardTempData = HashMap<String, IdCardActivateReq>() // key = md5(idNo)
    /**
     * 存储身份证与订单号的对应关系
     * key: 身份证号码
     * value: 订单号
     * 用户退款
     */
    private val userIdCardOrderId = HashMap<String, String>()

    /**
     * Runs two requests in a fixed order: a JSON post for the cafe id, then a signed form post for
     * the period settings. It returns a failure before the second request when the first reply's
     * rtn is not 0. Otherwise it stores the cafe id, and, when the settings list is non-empty, the
     * fee and its days, in the default MMKV instance.
     */
    override suspend fun login(req: RealNameLoginReq): Result<Unit> {
        // AppId is put into the header map for the current host before any request is built, so
        // the cafe id call and later calls to that host carry it.
        DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost())
            .put("AppId", RenZiXingConstants.appId)

        // 以 JSON 方式请求网吧id
        val cafeIdReq = GetMiniProgramCafeIdReq()
        val cafeIdUrl = RenZiXingApiUrls.GET_MINI_PROGRAM_CAFE_ID
        // The request object is serialized once with the shared Gson instance, and the same string
        // is both logged and sent as the body.
        val cafeIdJson = globalGson.toJson(cafeIdReq)
        // URL and body are logged only while the HttpUtils request-logging flag is on.
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", cafeIdUrl)
            Log.i("HttpExtension", cafeIdJson)
        }
        val jsonType = "application/json; charset=utf-8".toMediaType()
        val cafeIdRequest = Request.Builder().url(cafeIdUrl).post(cafeIdJson.toRequestBody(jsonType)).build()
        val cafeIdRsp: GetMiniProgramCafeIdRsp = try {
            // execute() blocks the calling thread inside this suspend function, and use closes the
            // response on every branch, including the throwing ones.
            HttpUtils.apiClient.newCall(cafeIdRequest).execute().use { response ->
                val bodyString = response.body?.string() ?: ""
                // A null body has already become an empty string. A non-2xx code builds a
                // NetException from the status code and body. If the global handler returns false,
                // the exception is thrown; if it returns true, an empty response object is parsed
                // and processing continues with it.
                if (!response.isSuccessful) {
                    val netException =
                        NetException(cafeIdRequest, buildHttpErrorMessage(response.code, bodyString), null)
                    if (!HttpUtils.globalNetExceptionHandler(cafeIdRequest, netException)) {
                        throw netException
                    }
                    // The fallback parses {} and, if that cannot produce the type, []. The fields
                    // of the resulting response are whatever an empty parse yields, and the rtn
                    // check below then decides on them.
                    try {
                        globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                            "{}", object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                        )
                    } catch (e: Exception) {
                        globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                            "[]", object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                        )
                    }
                } else if (bodyString.isBlank()) {
                    // A 2xx reply with a blank body is never shown to the global handler; it goes
                    // straight to the empty-object fallback.
                    try {
                        globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                            "{}", object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                        )
                    } catch (e: Exception) {
                        globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                            "[]", object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                        )
                    }
                } else {
                    // The body counts as JSON if Content-Type contains json in any letter case, or
                    // if the body, after leading whitespace, starts with { or [. Example:
                    // Content-Type text/html with the body <html> fails all three tests and is
                    // reported as a non-JSON response.
                    val contentType = response.header("Content-Type") ?: ""
                    if (!contentType.contains("json", true)
                        && !bodyString.trimStart().startsWith("{")
                        && !bodyString.trimStart().startsWith("[")
                    ) {
                        val netException = NetException(
                            cafeIdRequest,
                            "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(cafeIdRequest, netException)) {
                            throw netException
                        }
                        try {
                            globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                                "{}", object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                            )
                        } catch (e: Exception) {
                            globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                                "[]", object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                            )
                        }
                    } else {
                        // Only this branch parses the real reply; every other branch in this block
                        // ends in a throw or the empty fallback.
                        globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                            bodyString, object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                        )
                    }
                }
            }
        } catch (e: Exception) {
            if (e is NetException) throw e
            // 异常交由全局处理器决定是否抛出，否则返回空对象
            val netException = NetException(cafeIdRequest, e.message, e)
            // Any other failure is wrapped in a NetException. A NetException thrown inside the
            // block above was already declined by the handler and is rethrown as is.
            if (!HttpUtils.globalNetExceptionHandler(cafeIdRequest, netException)) {
                throw netException
            }
            try {
                globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                    "{}", object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                )
            } catch (e2: Exception) {
                globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                    "[]", object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                )
            }
        }
        // Only rtn 0 passes this point. Any other value ends login before the period-setting
        // request is sent, and the reply's msg is wrapped in BusinessInvalid.
        if (cafeIdRsp.rtn != 0) {
            return Result.failure(AuditRealNameError.BusinessInvalid(cafeIdRsp.msg))
        }

        // 以表单方式请求人脸有效期配置，需附带签名
        val areaPeriodSettingReq = GetAreaPeriodSettingReq()
        // The Signature header is computed from the JSON of the unsigned request, before the sign
        // field is filled in. It stays in the host header map until the next call that puts a
        // Signature.
        DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost())
            .put("Signature", RenZiXingSignUtils.getSignData(areaPeriodSettingReq.toJson()))
        // The request is turned into a Map through a Gson round trip and wrapped in a TreeMap, so
        // the sign helper receives the fields in ascending key order.
        val signParams: Map<String, Any> = globalGson.fromJson(
            globalGson.toJson(areaPeriodSettingReq), object : TypeToken<Map<String, Any>>() {}.type
        )
        val sign = RenZiXingSignUtils.getAlipayPaiboSign(TreeMap(signParams))
        val areaPeriodSettingUrl = RenZiXingApiUrls.GET_AREA_PERIOD_SETTING
        // copy leaves the unsigned request untouched. Only the copy carries sign, and it is used
        // for both logging and the form body.
        val signedReq = areaPeriodSettingReq.copy(sign = sign)
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", areaPeriodSettingUrl)
            Log.i("HttpExtension", signedReq.toJson())
        }
        // The period-setting call sends form fields taken from toMap, so the sign goes in the
        // body. The cafe id call sent a JSON body instead.
        val formBuilder = FormBody.Builder()
        for ((key, value) in signedReq.toMap()) {
            formBuilder.add(key, value)
        }
        val areaPeriodSettingRequest =
            Request.Builder().url(areaPeriodSettingUrl).post(formBuilder.build()).build()
        // Error handling here follows the same steps as the cafe id call: the handler either
        // throws or lets an empty parse through. Here an empty parse gives a response with no
        // list, which later yields 1 day and skips the MMKV fee writes.
        val getAreaPeriodSettingRsp: GetAreaPeriodSettingRsp = try {
            HttpUtils.apiClient.newCall(areaPeriodSettingRequest).execute().use { response ->
                val bodyString = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    val netException = NetException(
                        areaPeriodSettingRequest, buildHttpErrorMessage(response.code, bodyString), null
                    )
                    if (!HttpUtils.globalNetExceptionHandler(areaPeriodSettingRequest, netException)) {
                        throw netException
                    }
                    try {
                        globalGson.fromJson<GetAreaPeriodSettingRsp>(
                            "{}", object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                        )
                    } catch (e: Exception) {
                        globalGson.fromJson<GetAreaPeriodSettingRsp>(
                            "[]", object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                        )
                    }
                } else if (bodyString.isBlank()) {
                    try {
                        globalGson.fromJson<GetAreaPeriodSettingRsp>(
                            "{}", object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                        )
                    } catch (e: Exception) {
                        globalGson.fromJson<GetAreaPeriodSettingRsp>(
                            "[]", object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                        )
                    }
                } else {
                    val contentType = response.header("Content-Type") ?: ""
                    if (!contentType.contains("json", true)
                        && !bodyString.trimStart().startsWith("{")
                        && !bodyString.trimStart().startsWith("[")
                    ) {
                        val netException = NetException(
                            areaPeriodSettingRequest,
                            "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(areaPeriodSettingRequest, netException)) {
                            throw netException
                        }
                        try {
                            globalGson.fromJson<GetAreaPeriodSettingRsp>(
                                "{}", object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                            )
                        } catch (e: Exception) {
                            globalGson.fromJson<GetAreaPeriodSettingRsp>(
                                "[]", object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                            )
                        }
                    } else {
                        globalGson.fromJson<GetAreaPeriodSettingRsp>(
                            bodyString, object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                        )
                    }
                }
            }
        } catch (e: Exception) {
            if (e is NetException) throw e
            // 异常交由全局处理器决定是否抛出，否则返回空对象
            val netException = NetException(areaPeriodSettingRequest, e.message, e)
            if (!HttpUtils.globalNetExceptionHandler(areaPeriodSettingRequest, netException)) {
                throw netException
            }
            try {
                globalGson.fromJson<GetAreaPeriodSettingRsp>(
                    "{}", object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                )
            } catch (e2: Exception) {
                globalGson.fromJson<GetAreaPeriodSettingRsp>(
                    "[]", object : TypeToken<GetAreaPeriodSettingRsp>() {}.type
                )
            }
        }

        // A null charge counts as 0. Dividing by 100 turns 500 into 5.0 and 0 into 0.0, and this
        // float is both logged and stored as FACE_FEE.
        val faceFeeCent = cafeIdRsp.data.charge
        val faceFeeYuan = (faceFeeCent ?: 0).toFloat() / 100

        // rtn has already passed the check for 0 above. The when maps the two success codes to
        // success and any other value to an Exception whose text is "rtn: msg".
        val cafeIdResult: Result<RenZiXingBaseRsp> = when (cafeIdRsp.rtn) {
            RenZiXingErrorCode.SUCCESS_0.code, RenZiXingErrorCode.SUCCESS_1.code -> {
                Result.success(cafeIdRsp)
            }

            else -> Result.failure(Exception("${cafeIdRsp.rtn}: ${cafeIdRsp.msg}"))
        }
        // fold turns the result into a Result<Unit>. The success path casts back to the cafe id
        // response, logs, and writes MMKV; the failure path logs and passes the exception on
        // unchanged.
        return cafeIdResult.fold(
            onSuccess = { baseRsp ->
                val cafeIdSuccessRsp = baseRsp as GetMiniProgramCafeIdRsp

                // 获取有效天数，从接口返回的 list 中找到对应的 days
                val faceDays = getAreaPeriodSettingRsp.data?.result?.list?.firstOrNull {
                    // Days are chosen by exact float equality between an entry's price and the fee
                    // in yuan. Example: charge 500 gives 5.0, so an entry whose price converts to
                    // 5.0 supplies its days. No match, or no list, gives 1. This value is only
                    // logged.
                    it.price.toFloat() == faceFeeYuan
                }?.days ?: 1

                ALog.i("任子行获取网吧id成功:${cafeIdSuccessRsp.data.sCafeID},人脸费用:$faceFeeYuan,人脸有效天数:$faceDays")
                MMKV.defaultMMKV().encode("CAFE_ID", cafeIdSuccessRsp.data.sCafeID)
                getAreaPeriodSettingRsp.data?.result?.list?.takeIf { it.isNotEmpty() }?.let { list ->
                    MMKV.defaultMMKV().encode("FACE_FEE", faceFeeYuan.toString())
                    // 存储有效天数，如果找不到则默认为1天
                    val faceDaysFromList = list.firstOrNull {
                        // This repeats the same lookup for the stored value. FACE_FEE and
                        // FACE_DAYS are written only when the list is non-empty, so an empty or
                        // missing list leaves any values stored by an earlier login in place.
                        it.price.toFloat() == faceFeeYuan
                    }?.days ?: 1
                    MMKV.defaultMMKV().encode("FACE_DAYS", faceDaysFromList)
                }
                Result.success(Unit)
            },
            onFailure = {
                ALog.i("任子行获取网吧id失败")
                Result.failure(it)
            }
        )
    }

/**
 * Real-name audit repository that builds the device configuration from local storage
 * and activates a user by ID card, keeping the pending ID card request in a map keyed
 * by the MD5 of the ID number.
 */

    override suspend fun syncDeviceConfig(
        req: SyncDeviceConfigReq,
    ): Result<RealNameDeviceConfig> {
        return Result.success(
            RealNameDeviceConfig(
                openCarProtect = true,
                close = 60,
                showIdCardScan = true,
                showFaceScan = true,
                // Face verification is enabled when a positive fee is stored
                needFaceFee = MMKV.defaultMMKV().decodeString("FACE_FEE", "0")!!.toDouble() > 0,
                openReAuth = false,
                endTime = null,
                faceFee = MMKV.defaultMMKV().decodeString("FACE_FEE", "0")!!.toDouble(),
                faceTFee = MMKV.defaultMMKV().decodeString("FACE_FEE", "0")!!.toDouble(),
                autoReco = false,
                deFlag = false,
                forceFace = false,
            )
        )
    }

    /**
     * Sends nothing; it only caches the request under md5Hex of idNo so that confirmActivate can
     * find the details for the same number. A repeat call for that number replaces the cached
     * entry.
     */
    override suspend fun activateByIdCard(req: IdCardActivateReq): Result<Any> {
        userIdCardTempData[req.idNo.md5Hex()] = req
        return Result.success(Unit)
    }

    /**
     * Looks up the cached details under the same MD5 key, builds the request with defaults drawn
     * from idNo and today's date, posts it, and then settles the money for a stored order. A reply
     * with one of the success codes gives Result.success, with success true only for SUCCESS_0. An
     * rtn equal to SUCCESS_1 therefore returns success=false and triggers a refund.
     */
    override suspend fun confirmActivate(req: ConfirmActivateReq): Result<ConfirmActivateRsp> {
        val tmpData = userIdCardTempData[req.idNo.md5Hex()]
        val brushIdCardReq = BrushIdCardReq(
            name = req.username.takeMaxBytesAsString(30),
            sex = if (tmpData?.gender?.contains("男") == true) {
                // A gender containing 男 gives 1. Any other gender, and a missing cache entry,
                // gives 2.
                1
            } else {
                2
            },
            ethnic = EthnicType.getCodeByName(
                tmpData?.nation.let { nation ->
                    when {
                        // A null or empty nation becomes null and then "" through the elvis. A
                        // value already ending in 族 is kept, and any other value gets 族 appended
                        // before the code lookup. Example: 汉 is looked up as 汉族. The code from the
                        // lookup is sent as a string.
                        null == nation || nation.isEmpty() -> null
                        nation.endsWith("族") -> nation
                        else -> nation + "族"
                    }
                } ?: ""
            ).toString(),
            birthday = (tmpData?.birth ?: "").takeIf { it.isNotEmpty() } ?: run {
                // An idNo shorter than 14 characters gives an empty birthday. In an 18-character
                // resident ID number, characters 6..13 are the yyyyMMdd birth date.
                if (req.idNo.length >= 14) req.idNo.substring(6, 14) else ""
            },
            address = (tmpData?.address ?: "").takeIf { it.isNotEmpty() } ?: run {
                "互联网身份核查地"
            },
            number = req.idNo,
            bureau = (tmpData?.depart ?: "").takeIf { it.isNotEmpty() } ?: run {
                "互联网身份核查发证机关"
            },
            term = (tmpData?.useLife ?: "").takeIf { it.isNotEmpty() } ?: run {
                // A missing validity term falls back to today's date in yyyyMMdd written twice,
                // giving 16 digits whose first and second halves are the same date.
                TimeUtils.nowString("yyyyMMdd").repeat(2)
            },
            fee_type = if (req.cardInputType == 17L || (TollSystemDevModel.getDevSync().verifyFee
                    ?: 0.0) > 0
            ) {
                // fee_type is 12 when cardInputType is 17 or the device's verifyFee is above 0,
                // with null counting as 0. Otherwise it is 14.
                12
            } else {
                14
            },
            pay_type = req.payType,
            is_dabai = if (req.fixedId.isNullOrEmpty()) 0 else 1,
            fixed_id = req.fixedId,
            area_desc = req.areaDesc,
            deposit_fee = if (req.fixedId.isNullOrEmpty()) {
                // deposit_fee is set only when fixedId is present, and is_dabai follows the same
                // test (1 with fixedId, 0 without). With payType 0 the deposit is fixed at 0.01;
                // any other payType passes depositFee through.
                null
            } else {
                when (req.payType) {
                    0L -> 0.01
                    else -> req.depositFee
                }
            }
        )
        // The Signature header is computed from the complete request's JSON before the body string
        // is built and the call is made.
        DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost()).put(
            "Signature",
            RenZiXingSignUtils.getSignData(
                brushIdCardReq.toJson()
            )
        )
        val url = if (brushIdCardReq.fee_type == 0) {
            RenZiXingApiUrls.BRUSH_IDCARD
        } else {
            RenZiXingApiUrls.BRUSH_IDCARD_BY_FEE_TYPE
        }
        // The body is a separate Gson serialization of the same request that was signed above.
        val json = globalGson.toJson(brushIdCardReq)
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", json)
        }
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = json.toRequestBody(mediaType)
        val request = Request.Builder().url(url).post(body).build()
        // The TypeToken captures BrushIdCardRsp once and is shared by the real parse and by
        // emptyRsp.
        val type = object : TypeToken<BrushIdCardRsp>() {}.type

        // Placeholder response used when the global handler swallows an error:
        // an empty object, or an empty array if that cannot be parsed
        fun emptyRsp(): BrushIdCardRsp = try {
            globalGson.fromJson("{}", type)
        } catch (e: Exception) {
            globalGson.fromJson("[]", type)
        }

        // HTTP errors, blank bodies, non-JSON replies and thrown exceptions are handled as in
        // login, with emptyRsp as the value whenever the global handler accepts the error.
        val activeIdCardRep: BrushIdCardRsp = try {
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val text = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    val error = NetException(request, buildHttpErrorMessage(response.code, text), null)
                    if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                        throw error
                    }
                    emptyRsp()
                } else if (text.isBlank()) {
                    emptyRsp()
                } else {
                    val contentType = response.header("Content-Type") ?: ""
                    if (!contentType.contains("json", true)
                        && !text.trimStart().startsWith("{")
                        && !text.trimStart().startsWith("[")
                    ) {
                        val error = NetException(
                            request,
                            "Non-JSON response. Content-Type=$contentType, body=$text",
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyRsp()
                    } else {
                        globalGson.fromJson(text, type)
                    }
                }
            }
        } catch (e: Exception) {
            if (e is NetException) throw e
            val error = NetException(request, e.message, e)
            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                throw error
            }
            emptyRsp()
        }
        // rtn is checked against both success codes. Any other value becomes a failure Exception
        // with the text "rtn: msg", which leads to the refund branch below.
        val result = if (activeIdCardRep.rtn in listOf(
                RenZiXingErrorCode.SUCCESS_0.code,
                RenZiXingErrorCode.SUCCESS_1.code
            )
        ) {
            Result.success(activeIdCardRep)
        } else {
            Result.failure(Exception("${activeIdCardRep.rtn}: ${activeIdCardRep.msg}"))
        }
        val error = result.exceptionOrNull()
        // error is null exactly when rtn was one of the two success codes.
        return when (error) {
            null -> {
                // The reward call is made only when all three hold: the device has a verifyFee
                // above 0, generatePayOrder stored an order id for this ID number, and rtn is
                // SUCCESS_0. The stored entry is then removed.
                if ((TollSystemDevModel.getDevSync().verifyFee ?: 0.0) > 0) {
                    val orderId = userIdCardOrderId[brushIdCardReq.number] ?: ""
                    if (orderId.isNotEmpty() && activeIdCardRep.rtn == RenZiXingErrorCode.SUCCESS_0.code) {
                        addRewardForPayType(
                            brushIdCardReq
                        )
                        userIdCardOrderId.remove(brushIdCardReq.number)
                    }
                }
                // A success code other than SUCCESS_0 refunds the stored order, if there is one,
                // and clears it. refundMoney returns early when no order id is stored, so this is
                // harmless for unpaid activations.
                if (activeIdCardRep.rtn != RenZiXingErrorCode.SUCCESS_0.code) {
                    refundMoney(
                        brushIdCardReq = brushIdCardReq
                    )
                    userIdCardOrderId.remove(brushIdCardReq.number)
                }
                // success reflects SUCCESS_0 only, and msg is passed back as errorMsg whatever the
                // outcome.
                Result.success(
                    ConfirmActivateRsp(
                        success = activeIdCardRep.rtn == RenZiXingErrorCode.SUCCESS_0.code,
                        errorMsg = activeIdCardRep.msg
                    )
                )
            }

            else -> when (error) {
                is AuditRealNameError.TokenExpired -> {
                    login(
                        RealNameLoginReq()
                    )
                    confirmActivate(req)
                }

                else -> {
                    // Any failure other than TokenExpired refunds the stored order, clears it, and
                    // returns the original error.
                    refundMoney(
                        brushIdCardReq = brushIdCardReq
                    )
                    userIdCardOrderId.remove(brushIdCardReq.number)
                    Result.failure(error)
                }
            }
        }
    }

    /**
     * 奖励金额 加钱
     */
    private  fun addRewardForPayType(brushIdCardReq: BrushIdCardReq) {
        // Only the ID number is sent, and the Signature header is computed from its JSON. The
        // reply is logged but not checked, so confirmActivate carries on whatever it contains.
        val notifyIotPayReq = NotifyIotPayReq(number = brushIdCardReq.number)
        val reqHeaderBuilder = DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost())
        reqHeaderBuilder["Signature"] = RenZiXingSignUtils.getSignData(notifyIotPayReq.toJson())
        val rsp : NotifyIotPayRsp = RenZiXingApiUrls.NOTIFY_IOT_PAY.httpPostJson(notifyIotPayReq)
        ALog.i("奖励金额加钱结果:${rsp.toJson()}")
    }


    /**
     * 撤销订单时，将该身份证对应订单的金额退款给用户
     */
    private  fun refundMoney(brushIdCardReq: BrushIdCardReq){
        // 从存储的map中获取订单号
        val orderId = userIdCardOrderId[brushIdCardReq.number] ?: ""
        // No order id stored for this ID number means nothing was paid through generatePayOrder,
        // so no refund request is sent.
        if (orderId.isEmpty()){
            ALog.i("订单号为空")
            return
        }
        // The order id is the only constructor argument. The sign field is filled in on a copy
        // after signing the unsigned fields.
        val req = RefundMoneyReq(orderId)
        //获取签名：请求参数按字母顺序排序后计算签名
        val sign:String = RenZiXingSignUtils.getAlipayPaiboSign(
            TreeMap(
                getGlobalGson().fromJson<Map<String, Any>>(
                    getGlobalGson().toJson(req),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
            )
        )
        //设置签名
        val signedReq = req.copy(sign = sign)
        // The signed request is turned back into a key-sorted map, sign included, and passed to
        // httpGet. The reply is only logged, so a failed refund does not change what
        // confirmActivate returns.
        val rsp : RefundMoneyRsp = RenZiXingApiUrls.REFUND_SELF_SERVICE.httpGet(
            TreeMap(
                getGlobalGson().fromJson<Map<String, Any>>(
                    getGlobalGson().toJson(signedReq),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
            )
        )
        ALog.i("实名退款结果:${rsp.toJson()}")
    }

    /**
     * An empty or null pay code succeeds with an empty order id and sends nothing, so no order is
     * stored for a refund or reward. Otherwise it posts a signed form with the bar code and the
     * lowercase MD5 of idNo as userId. On code 0 it stores the order number under the raw idNo,
     * the key confirmActivate reads.
     */
    override suspend fun generatePayOrder(req: PayOrderGenReq): Result<PayOrderGenRsp> {
        if (req.payCode.isNullOrEmpty()) {
            return Result.success(PayOrderGenRsp(""))
        }
        val createPeriodOrderReq = CreatePeriodOrderReq(
            barCode = req.payCode ?: "",
            userId = req.idNo.md5Hex().lowercase()
        ).let { request ->
            // 签名参数按 key 排序
            val params: Map<String, Any> = globalGson.fromJson(
                globalGson.toJson(request),
                object : TypeToken<Map<String, Any>>() {}.type
            )
            // The sign is computed over the unsigned request's fields in key order and then copied
            // in. The form body below therefore carries both the fields and the sign.
            request.copy(sign = RenZiXingSignUtils.getAlipayPaiboSign(TreeMap(params)))
        }
        val url = RenZiXingApiUrls.CREATE_PERIOD_ORDER
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", createPeriodOrderReq.toJson())
        }
        // Each entry of toMap becomes one form field of the POST body.
        val builder = FormBody.Builder()
        for ((key, value) in createPeriodOrderReq.toMap()) {
            builder.add(key, value)
        }
        val httpRequest = Request.Builder().url(url).post(builder.build()).build()
        // Errors are handled as in login, with an empty CreatePeriodOrderRsp as the fallback when
        // the global handler accepts the error.
        val rsp: CreatePeriodOrderRsp = try {
            HttpUtils.apiClient.newCall(httpRequest).execute().use { response ->
                val bodyString = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    val netException = NetException(
                        httpRequest,
                        buildHttpErrorMessage(response.code, bodyString),
                        null
                    )
                    if (!HttpUtils.globalNetExceptionHandler(httpRequest, netException)) {
                        throw netException
                    }
                    try {
                        globalGson.fromJson<CreatePeriodOrderRsp>("{}", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
                    } catch (e: Exception) {
                        globalGson.fromJson<CreatePeriodOrderRsp>("[]", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
                    }
                } else if (bodyString.isBlank()) {
                    try {
                        globalGson.fromJson<CreatePeriodOrderRsp>("{}", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
                    } catch (e: Exception) {
                        globalGson.fromJson<CreatePeriodOrderRsp>("[]", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
                    }
                } else {
                    val contentType = response.header("Content-Type") ?: ""
                    if (!contentType.contains("json", true)
                        && !bodyString.trimStart().startsWith("{")
                        && !bodyString.trimStart().startsWith("[")
                    ) {
                        val netException = NetException(
                            httpRequest,
                            "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(httpRequest, netException)) {
                            throw netException
                        }
                        try {
                            globalGson.fromJson<CreatePeriodOrderRsp>("{}", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<CreatePeriodOrderRsp>("[]", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
                        }
                    } else {
                        globalGson.fromJson<CreatePeriodOrderRsp>(bodyString, object : TypeToken<CreatePeriodOrderRsp>() {}.type)
                    }
                }
            }
        } catch (e: Exception) {
            if (e is NetException) throw e
            // 全局异常处理器接管异常时，以空对象兜底
            val netException = NetException(httpRequest, e.message, e)
            // A NetException thrown inside the try was already declined by the handler and is
            // rethrown above without asking it a second time.
            if (!HttpUtils.globalNetExceptionHandler(httpRequest, netException)) {
                throw netException
            }
            try {
                globalGson.fromJson<CreatePeriodOrderRsp>("{}", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
            } catch (e2: Exception) {
                globalGson.fromJson<CreatePeriodOrderRsp>("[]", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
            }
        }
        // This reply uses code, not rtn, and 0 is success. The order number from data is
        // preferred, otherwise the one on the request is used. A second order for the same idNo
        // replaces the stored one.
        return if (rsp.code == 0) {
            userIdCardOrderId[req.idNo] = rsp.data?.orderNo ?: createPeriodOrderReq.orderNo
            Result.success(PayOrderGenRsp(orderId = rsp.data?.orderNo ?: createPeriodOrderReq.orderNo))
        } else {
            // Any non-zero code, including the code of an empty fallback parse if it is non-zero,
            // becomes BusinessInvalid carrying msg.
            Result.failure(AuditRealNameError.BusinessInvalid(rsp.msg))
        }
    }

    /**
     * Asks the per-user period endpoint whether this ID already has a valid period. The whole body
     * sits in one try, so any exception, including a NetException the handler declined, is
     * returned as a Network failure instead of being thrown to the caller.
     */
    override suspend fun queryPayOrderStatus(req: PayOrderStatusReq): Result<PayOrderStatus> {
        return try {
            // userId is md5Hex of the ID card. userType is the code from getIdType, which receives
            // ID_CARD's code when idType is null.
            val settingReq = GetAreaPeriodSettingByUserReq(
                userId = req.idCard.md5Hex(),
                userType = getIdType(req.idType ?: IdType.ID_CARD.code).toString()
            ).let { request ->
                // 签名参数按 key 排序
                val params: Map<String, Any> = globalGson.fromJson(
                    globalGson.toJson(request),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
                // Signing follows the same pattern as generatePayOrder: the unsigned fields are
                // sorted by key, signed, and the sign is copied onto the request.
                request.copy(sign = RenZiXingSignUtils.getAlipayPaiboSign(TreeMap(params)))
            }
            val url = RenZiXingApiUrls.GET_PERIOD_SETTING_BY_USER
            if (HttpUtils.isLoggerInRequest) {
                Log.i("HttpExtension", url)
                Log.i("HttpExtension", settingReq.toJson())
            }
            val builder = FormBody.Builder()
            for ((key, value) in settingReq.toMap()) {
                builder.add(key, value)
            }
            val httpRequest = Request.Builder().url(url).post(builder.build()).build()
            // Errors are handled as in login, and an accepted error yields an empty reply, which
            // maps to WAITING or UNKNOWN below.
            val rsp: PaiboGetPeriodSettingByUserRsp = try {
                HttpUtils.apiClient.newCall(httpRequest).execute().use { response ->
                    val bodyString = response.body?.string() ?: ""
                    if (!response.isSuccessful) {
                        val netException = NetException(
                            httpRequest,
                            buildHttpErrorMessage(response.code, bodyString),
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(httpRequest, netException)) {
                            throw netException
                        }
                        try {
                            globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>("{}", object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>("[]", object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                        }
                    } else if (bodyString.isBlank()) {
                        try {
                            globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>("{}", object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                        } catch (e: Exception) {
                            globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>("[]", object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                        }
                    } else {
                        val contentType = response.header("Content-Type") ?: ""
                        if (!contentType.contains("json", true)
                            && !bodyString.trimStart().startsWith("{")
                            && !bodyString.trimStart().startsWith("[")
                        ) {
                            val netException = NetException(
                                httpRequest,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyString",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler(httpRequest, netException)) {
                                throw netException
                            }
                            try {
                                globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>("{}", object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                            } catch (e: Exception) {
                                globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>("[]", object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                            }
                        } else {
                            globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>(bodyString, object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                        }
                    }
                }
            } catch (e: Exception) {
                if (e is NetException) throw e
                // 全局异常处理器接管异常时，以空对象兜底
                val netException = e as? NetException ?: NetException(httpRequest, e.message, e)
                if (!HttpUtils.globalNetExceptionHandler(httpRequest, netException)) {
                    throw netException
                }
                try {
                    globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>("{}", object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                } catch (e2: Exception) {
                    globalGson.fromJson<PaiboGetPeriodSettingByUserRsp>("[]", object : TypeToken<PaiboGetPeriodSettingByUserRsp>() {}.type)
                }
            }
            // Code 0 with an endTime later than the current time in seconds gives SUCCESS. Code 0
            // with a missing or past endTime gives WAITING. Any other code gives UNKNOWN.
            val status = rsp.let {
                if (it.code == 0) {
                    if (it.data?.result?.userPeriod?.endTime != null) {
                        val userPeriod = it.data?.result?.userPeriod
                        ALog.i(
                            "${"结束时间:" + userPeriod?.endTime + "，当前时间"}:${TimeUtils.currentTimeMillis() / 1000}"
                        )
                        // endTime is compared in seconds. Example: endTime 1000 against a current
                        // time of 999 seconds gives SUCCESS, and equal values give WAITING.
                        if ((it.data?.result?.userPeriod?.endTime
                                ?: 0L) > TimeUtils.currentTimeMillis() / 1000
                        ) {
                            PayOrderStatus.SUCCESS
                        } else {
                            PayOrderStatus.WAITING
                        }
                    } else {
                        PayOrderStatus.WAITING
                    }
                } else {
                    PayOrderStatus.UNKNOWN
                }
            }
            Result.success(status)
        } catch (e: Exception) {
            // The exception is wrapped as the cause of AuditRealNameError.Network.
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    /**
     * Maps an IdType code to the number sent as userType. The three Chinese documents share 111,
     * and each of the other listed types has a fixed number. Any other type passes its own code
     * through. Example: XINJIANG_IDCARD gives 414, and an unresolved code gives ID_CARD's code.
     */
    private fun getIdType(idType: Int): Int {
        val type = IdType.fromCode(idType)
        return when (type) {
            // 中国人 台湾通行证 港澳通行证
            IdType.CHINA_ID_CARD,
            IdType.CHINA_TWL,
            IdType.CHINA_HKL -> {
                // 中国大陆身份证
                111
            }
            // 新疆居住证
            IdType.XINJIANG_IDCARD -> 414
            // 港资
            IdType.HK_RESIDENT_CARD -> 115
            // 台资
            IdType.CHINA_TAIWANID -> 114
            // 外资
            IdType.FOREIGN_CARD -> 133
            // 马来西亚
            IdType.OTHER_MAN -> 511
            // 与印尼相同
            IdType.OTHER_IDO -> 516
            else -> {
                // 其他类型透传枚举id，未知类型按身份证处理
                type?.code ?: IdType.ID_CARD.code
            }
        }
    }

    /**
     * Sends no request and always succeeds with the fixed values 0 and three empty strings.
     */
    override suspend fun checkIsAmount(checkIsAmountReq: CheckIsAmountReq): Result<CheckIsAmountRsp> {
        return Result.success(CheckIsAmountRsp(0, "", "", ""))
    }

/**
 * Real-name repository: maps billing message ids to the
 * matching audit HTTP calls and turns their responses into results.
 */
    override suspend fun postBillingCommonRequest(postBillingReq: PostBillingReq, rawData: Any?): Result<String> {
        // Most branches reject the wrong rawData type with BusinessInvalid("参数异常").
        // queryActiveList and queryOnlineInfo instead post an empty card id. Member query, active
        // list, online list, add member and checkout wrap their result in BaseRsp with head (0,
        // ""). Update, recharge and deactivate return a default BaseRsp, rate info returns its
        // data JSON, and unknown ids go to notSupported. Since post throws when the handler
        // declines an error, this method can throw as well as return a failure.
        return when (postBillingReq.msgID) {
            // 会员查询
            BillingMsgID.queryMemberInfo -> {
                if (rawData !is MemberQueryReq) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                // Searches by fieldValue and maps each record to MemberInfoBody. An empty
                // member_level becomes 临时卡, a missing id_type becomes ID_CARD and a missing
                // integral becomes 0. A null data list gives a null body.
                SearchMemberReq(
                    number = rawData.fieldValue
                ).post<SearchMemberRsp>(RenZiXingApiUrls.SEARCH_MEMBER_INFO).checkRtn().map { rsp ->
                    BaseRsp(
                        head = Head(0L, ""),
                        body = rsp.data?.map {
                            MemberInfoBody(
                                card_no = it.card_id,
                                id_card = it.id_card.orEmpty(),
                                id_type = it.id_type ?: IdType.ID_CARD.code,
                                member_level = it.member_level.orEmpty().ifEmpty { "临时卡" },
                                usable_integral = it.usable_integral ?: 0L,
                                user_password = "",
                                user_name = it.user_name.orEmpty(),
                                overage = it.overage,
                                reward = it.reward,
                                is_create_bar = 1L,
                                card_status = it.card_status
                            )
                        }
                    ).toJson()
                }
            }
            // 会员激活列表查询
            BillingMsgID.queryActiveList -> {
                // A leading '-' marks a non-member lookup: every '-' is removed from the value and
                // Type becomes empty, while a value without it gets Type "member". Example: "-123"
                // sends CardID "123" with Type "". Input that is not an ActiveListQueryReq sends
                // an empty CardID with Type "".
                val (fieldValue, isMember) = when (rawData) {
                    is ActiveListQueryReq -> rawData.fieldValue.replace("-", "") to !rawData.fieldValue.startsWith("-")
                    else -> null to false
                }
                val rsp = SearchActivateListReq(
                    CardID = fieldValue.orEmpty(),
                    Type = if (isMember) "member" else ""
                ).post<SearchActivateListRsp>(RenZiXingApiUrls.SEARCH_ACTIVE_LIST)
                // The rtn check is done inline here instead of through checkRtn. data is
                // serialized and parsed again as a list of ActiveUserInfoBody, so fields carry
                // over only where their JSON names match.
                if (rsp.rtn !in listOf(RenZiXingErrorCode.SUCCESS_0.code, RenZiXingErrorCode.SUCCESS_1.code)) {
                    return Result.failure(Exception("${rsp.rtn}: ${rsp.msg}"))
                }
                Result.success(
                    BaseRsp(
                        head = Head(0L, ""),
                        body = globalGson.fromJson<List<ActiveUserInfoBody>>(
                            rsp.data.toJson(),
                            object : TypeToken<List<ActiveUserInfoBody>>() {}.type
                        )
                    ).toJson()
                )
            }
            // 在线会员查询
            BillingMsgID.queryOnlineInfo -> {
                // A missing or wrong-typed rawData is not rejected and gives an empty CardID.
                // Every '-' in the card id is stripped before sending.
                val onlineQueryReq = rawData as? OnlineQueryReq
                val rsp = SearchUpListReq(
                    CardID = onlineQueryReq?.fieldValue.orEmpty().replace("-", "")
                ).post<SearchUpListRsp>(RenZiXingApiUrls.SEARCH_UP_LIST)
                if (rsp.rtn !in listOf(RenZiXingErrorCode.SUCCESS_0.code, RenZiXingErrorCode.SUCCESS_1.code)) {
                    return Result.failure(Exception("${rsp.rtn}: ${rsp.msg}"))
                }
                Result.success(
                    BaseRsp(
                        head = Head(0L, ""),
                        body = globalGson.fromJson<List<UpMachineInfoBody>>(
                            rsp.data.toJson(),
                            object : TypeToken<List<UpMachineInfoBody>>() {}.type
                        )
                    ).toJson()
                )
            }
            // 新增会员
            BillingMsgID.addMember -> {
                if (rawData !is MemberCreateReq) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                // A null or empty password is sent as "1234". The reply body is dropped and only a
                // null body is returned.
                RenZiXingAddMemberReq(
                    number = rawData.idCard,
                    name = rawData.userName,
                    pwd = rawData.userPassword.orEmpty().ifEmpty { "1234" }
                ).post<RenZiXingAddMemberRsp>(RenZiXingApiUrls.ADD_MEMBER).checkRtn().map { rsp ->
                    BaseRsp(
                        head = Head(0L, ""),
                        body = null as Any?
                    ).toJson()
                }
            }
            // 会员信息更新
            BillingMsgID.updateMemberInfo -> {
                // Only idCard and password are sent. A null idCard fails the same way as input of
                // the wrong type, and a null password becomes an empty one.
                val (idCard: String?, password: String) = when (rawData) {
                    is MemberInfoUpdateReq -> Pair<String?, String>(
                        rawData.idCard,
                        rawData.userPassword.orEmpty()
                    )
                    else -> Pair(null,"")
                }
                if (idCard == null) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                UpdateMemberReq(
                    CardID = idCard,
                    pwd = password
                ).post<CommonRsp>(RenZiXingApiUrls.UPDATE_MEMBER).checkRtn().map {
                    BaseRsp<Any?>().toJson()
                }
            }
            // 临时卡退卡
            BillingMsgID.tempCardOffline,
            // 会员退卡
            BillingMsgID.memberOffline -> {
                // Temp-card and member checkout share one endpoint. type "member" or an empty
                // string tells them apart, and the wrong input type fails before any request.
                val (cardId, isMember) = when (rawData) {
                    is TempCardOfflineReq -> (rawData.cardId to false)
                    is MemberOfflineReq -> (rawData.cardId to true)
                    else -> null to false
                }
                if (cardId == null) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                CheckOutReq(
                    number = cardId,
                    type = if (isMember) "member" else ""
                ).post<CheckOutRsp>(RenZiXingApiUrls.CHECKOUT).checkRtn().map { rsp ->
                    BaseRsp(
                        head = Head(0L, ""),
                        body = null as Any?
                    ).toJson()
                }
            }
            // 临时卡充值
            BillingMsgID.tempCardAddDeposit,
            // 会员充值
            BillingMsgID.memberRecharge -> {
                // Amounts that are zero or negative become null, and a reward is only taken from
                // member recharges. Example: a member recharge with amount 0 and reward 5 sends a
                // null Amount and Reward 5.
                val rechargeObj: RechargeEntity? = when (rawData) {
                    is TempCardAddDepositReq -> {
                        RechargeEntity(
                            idCard = rawData.cardId,
                            isMember = false,
                            amount = rawData.amount.takeIf { it > 0 }
                        )
                    }
                    is MemberRechargeReq -> {
                        RechargeEntity(
                            idCard = rawData.cardId,
                            amount = rawData.amount.takeIf { it > 0 },
                            reward = rawData.reward?.takeIf { it > 0 },
                            isMember = true
                        )
                    }
                    else -> null
                }
                if (rechargeObj == null) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                AddAmountReq(
                    CardID = rechargeObj.idCard.orEmpty(),
                    Amount = rechargeObj.amount,
                    Reward = rechargeObj.reward,
                    Type = if (rechargeObj.isMember) "member" else ""
                ).post<AddAmountRsp>(RenZiXingApiUrls.ADD_AMOUNT).checkRtn().map { rsp ->
                    BaseRsp<Any?>().toJson()
                }
            }
            // 临时卡停用
            BillingMsgID.deactivateTempCard,
            // 会员停用
            BillingMsgID.deactivateMember -> {
                // Temp-card and member deactivation share one endpoint, told apart by Type
                // "member" or an empty string.
                val (cardId, isMember) = when (rawData) {
                    is TempCardDeactivateReq -> (rawData.cardId to false)
                    is MemberDeactivateReq -> (rawData.cardId to true)
                    else -> null to false
                }
                if (cardId == null) {
                    return Result.failure(AuditRealNameError.BusinessInvalid("参数异常"))
                }
                DeactivateMemberReq(
                    CardID = cardId,
                    Type = if (isMember) "member" else ""
                ).post<DeactivateRsp>(RenZiXingApiUrls.DEACTIVE_MEMBER).checkRtn().map { rsp ->
                    BaseRsp<Any?>().toJson()
                }
            }
            // Needs no input. The reply's data is returned as JSON without the BaseRsp wrapper.
            BillingMsgID.queryRateInfo -> {
                QueryRateInfoReq().post<RateInfoRsp>(RenZiXingApiUrls.SEARCH_AREA_AND_MEMBERS).checkRtn().map {
                    it.data.toJson()
                }
            }
            else -> notSupported("postBillingCommonRequest")
        }
    }

    /**
     * Always returns the not-supported result without sending anything.
     */
    override suspend fun postBillingCommonRequestForward(postBillingReq: PostBillingReq): Result<CommonResponse> {
        return notSupported("postBillingCommonRequest")
    }

    /**
     * Signs this request, posts it as JSON to [url] and parses the reply.
     * Failures go to the global net exception handler; when it swallows them
     * an empty object (or array) is parsed instead.
     */
    private inline fun <reified T> Any.post(url: String): T {
        // The Signature header is computed from this.toJson() before the body is built. A String
        // receiver is sent as it is as the body; any other receiver is serialized with globalGson.
        DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost())["Signature"] =
            RenZiXingSignUtils.getSignData(this.toJson())
        val json = this as? String ?: globalGson.toJson(this)
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", json)
        }
        val request = Request.Builder()
            .url(url)
            .post(json.toRequestBody("application/json; charset=utf-8".toMediaType()))
            .build()
        // Errors are handled as in the hand-written calls. A NetException the handler declines
        // propagates out of post to its caller, because none of the billing branches catch it.
        return try {
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val bodyText = response.body?.string() ?: ""
                if (!response.isSuccessful) {
                    val error = NetException(request, buildHttpErrorMessage(response.code, bodyText), null)
                    if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                        throw error
                    }
                    emptyBody<T>()
                } else if (bodyText.isBlank()) {
                    emptyBody<T>()
                } else {
                    val contentType = response.header("Content-Type") ?: ""
                    if (!contentType.contains("json", true)
                        && !bodyText.trimStart().startsWith("{")
                        && !bodyText.trimStart().startsWith("[")
                    ) {
                        val error = NetException(
                            request,
                            "Non-JSON response. Content-Type=$contentType, body=$bodyText",
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                            throw error
                        }
                        emptyBody<T>()
                    } else {
                        // Because T is reified, the TypeToken captures the real response type for
                        // Gson at each call site.
                        globalGson.fromJson<T>(bodyText, object : TypeToken<T>() {}.type)
                    }
                }
            }
        } catch (e: Exception) {
            if (e is NetException) throw e
            val error = NetException(request, e.message, e)
            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                throw error
            }
            emptyBody<T>()
        }
    }

    /** Parses an empty JSON object, or an empty array when [T] is not an object. */
    private inline fun <reified T> emptyBody(): T {
        // Used wherever an accepted error or a blank body needs a value. Object types parse from
        // {}, and types that cannot parse from it, such as lists, fall back to [].
        return try {
            globalGson.fromJson<T>("{}", object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            globalGson.fromJson<T>("[]", object : TypeToken<T>() {}.type)
        }
    }

    /** Succeeds when rtn is one of the success codes, otherwise fails with "rtn: msg". */
    private fun <T : RenZiXingBaseRsp> T.checkRtn(): Result<T> {
        // Example: an rtn equal to SUCCESS_1's code passes, while rtn 5 with msg "x" fails with
        // the text "5: x".
        return if (listOf(RenZiXingErrorCode.SUCCESS_0.code, RenZiXingErrorCode.SUCCESS_1.code).contains(rtn)) {
            Result.success(this)
        } else {
            Result.failure(Exception("$rtn: $msg"))
        }
    }
}
