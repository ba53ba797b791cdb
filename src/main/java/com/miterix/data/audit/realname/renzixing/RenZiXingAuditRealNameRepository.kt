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
import com.miterix.data.audit.realname.renzixing.model.rsp.BaseRsp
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

//任子行实名认证
class RenZiXingAuditRealNameRepository(override val vendor: AuditRealNameVendor) : BaseAuditRealNameRepository() {

    private val userIdCardTempData = HashMap<String, IdCardActivateReq>()
    private val userIdCardOrderId = HashMap<String, String>()

    override suspend fun login(req: RealNameLoginReq): Result<Unit> {
        // AppId is put into the header map for the current host before either request is built.
        DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost())
            .put("AppId", RenZiXingConstants.appId)

        // 以 JSON 方式请求网吧id
        val cafeIdReq = GetMiniProgramCafeIdReq()
        val cafeIdUrl = RenZiXingApiUrls.GET_MINI_PROGRAM_CAFE_ID
        val cafeIdJson = globalGson.toJson(cafeIdReq)
        // The URL and body are logged only when request logging is on.
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", cafeIdUrl)
            Log.i("HttpExtension", cafeIdJson)
        }
        val jsonType = "application/json; charset=utf-8".toMediaType()
        val cafeIdRequest = Request.Builder().url(cafeIdUrl).post(cafeIdJson.toRequestBody(jsonType)).build()
        // If the global handler accepts an error, an empty response object is built instead of
        // throwing. It tries "{}" first, then "[]" if the type cannot be read from an object.
        val cafeIdRsp: GetMiniProgramCafeIdRsp = try {
            HttpUtils.apiClient.newCall(cafeIdRequest).execute().use { response ->
                val bodyString = response.body?.string() ?: ""
                // Non-2xx responses are passed to the global handler with the code and body in the
                // message.
                if (!response.isSuccessful) {
                    val netException =
                        NetException(cafeIdRequest, buildHttpErrorMessage(response.code, bodyString), null)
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
                } else if (bodyString.isBlank()) {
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
                    // A body counts as JSON if the Content-Type contains "json" in any case, or if
                    // the body starts with "{" or "[" after leading whitespace.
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
                        // Malformed JSON throws here and is handled by the catch below like a
                        // network error.
                        globalGson.fromJson<GetMiniProgramCafeIdRsp>(
                            bodyString, object : TypeToken<GetMiniProgramCafeIdRsp>() {}.type
                        )
                    }
                }
            }
        } catch (e: Exception) {
            // 异常交由全局处理器决定是否抛出，否则返回空对象
            val netException = e as? NetException ?: NetException(cafeIdRequest, e.message, e)
            // Any other failure is wrapped in a NetException. A NetException thrown inside the
            // block above is also caught here and goes to the handler again.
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
        // A non-zero rtn stops the login before the period-setting request is sent. An empty
        // response object built by the fallbacks reaches this check too.
        if (cafeIdRsp.rtn != 0) {
            return Result.failure(AuditRealNameError.BusinessInvalid(cafeIdRsp.msg))
        }

        // 以表单方式请求人脸有效期配置，需附带签名
        val areaPeriodSettingReq = GetAreaPeriodSettingReq()
        // The Signature header is computed from the request before its sign field is filled, and
        // it is put into the host's header map before the form request is built, so this request
        // carries it.
        DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost())
            .put("Signature", RenZiXingSignUtils.getSignData(areaPeriodSettingReq.toJson()))
        // The request goes through Gson into a map so that the TreeMap below orders the fields by
        // key name before signing. Gson reads numbers back as Double here.
        val signParams: Map<String, Any> = globalGson.fromJson(
            globalGson.toJson(areaPeriodSettingReq), object : TypeToken<Map<String, Any>>() {}.type
        )
        val sign = RenZiXingSignUtils.getAlipayPaiboSign(TreeMap(signParams))
        val areaPeriodSettingUrl = RenZiXingApiUrls.GET_AREA_PERIOD_SETTING
        // The sign is added only after it is computed, so it never takes part in its own
        // signature.
        val signedReq = areaPeriodSettingReq.copy(sign = sign)
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", areaPeriodSettingUrl)
            Log.i("HttpExtension", signedReq.toJson())
        }
        val formBuilder = FormBody.Builder()
        // Each field of the signed request becomes a form field, and the sign field is among them.
        for ((key, value) in signedReq.toMap()) {
            formBuilder.add(key, value)
        }
        val areaPeriodSettingRequest =
            Request.Builder().url(areaPeriodSettingUrl).post(formBuilder.build()).build()
        // This follows the same error and fallback rules as the cafe id request.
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
            // 异常交由全局处理器决定是否抛出，否则返回空对象
            val netException = e as? NetException ?: NetException(areaPeriodSettingRequest, e.message, e)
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

        val faceFeeCent = cafeIdRsp.data.charge
        // Charge is in cents and is turned into yuan; for example, 150 becomes 1.5, and a null
        // charge becomes 0.0.
        val faceFeeYuan = (faceFeeCent ?: 0).toFloat() / 100

        // Only rtn 0 gets here because of the check above.
        val cafeIdResult: Result<BaseRsp> = when (cafeIdRsp.rtn) {
            RenZiXingErrorCode.SUCCESS_0.code, RenZiXingErrorCode.SUCCESS_1.code -> {
                Result.success((cafeIdRsp as BaseRsp))
            }

            else -> Result.failure(Exception("${cafeIdRsp.rtn}: ${cafeIdRsp.msg}"))
        }
        return cafeIdResult.fold(
            onSuccess = { baseRsp ->
                val cafeIdSuccessRsp = baseRsp as GetMiniProgramCafeIdRsp

                // 获取有效天数，从接口返回的 list 中找到对应的 days
                val faceDays = getAreaPeriodSettingRsp.data?.result?.list?.firstOrNull {
                    // The price must equal the fee exactly as a float, so 150 cents matches only a
                    // price of 1.5. With no match or no list, one day is used.
                    it.price == faceFeeYuan
                }?.days ?: 1

                ALog.i("任子行获取网吧id成功:${cafeIdSuccessRsp.data.sCafeID},人脸费用:$faceFeeYuan,人脸有效天数:$faceDays")
                MMKV.defaultMMKV().encode("CAFE_ID", cafeIdSuccessRsp.data.sCafeID)
                getAreaPeriodSettingRsp.data?.result?.list?.takeIf { it.isNotEmpty() }?.let { list ->
                    MMKV.defaultMMKV().encode("FACE_FEE", faceFeeYuan.toString())
                    // 存储有效天数，如果找不到则默认为1天
                    val faceDaysFromList = list.firstOrNull {
                        it.price == faceFeeYuan
                    }?.days ?: 1
                    // Stored as an int, one day when no price matches.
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

}
