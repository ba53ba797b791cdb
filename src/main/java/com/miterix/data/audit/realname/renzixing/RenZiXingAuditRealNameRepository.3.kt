package com.miterix.data.audit.realname.renzixing

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.data.audit.realname.renzixing.model.EthnicType
import com.miterix.data.audit.realname.renzixing.model.req.BrushIdCardReq
import com.miterix.data.audit.realname.renzixing.model.rsp.BrushIdCardRsp
import com.miterix.data.audit.realname.renzixing.utils.RenZiXingSignUtils
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.login.RealNameLoginReq
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.shared.utils.md5Hex
import com.miterix.shared.utils.takeMaxBytesAsString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Real-name activation against the RenZiXing service. Cached ID-card data and pending order ids
 * live only in this instance's maps.
 */
class RenZiXingAuditRealNameRepository : BaseAuditRealNameRepository() {
    private val userIdCardTempData = HashMap<String, IdCardActivateReq>() // key = md5(idNo)
    /**
     * Keyed by the request's number field (username cut to 30 bytes), not by md5(idNo).
     */
    private val userIdCardOrderId = HashMap<String, String>()
    override suspend fun confirmActivate(req: ConfirmActivateReq): Result<ConfirmActivateRsp> {
        // May be null when no card data was cached for this idNo; every field below then falls
        // back.
        val tmpData = userIdCardTempData[req.idNo.md5Hex()]
        val brushIdCardReq = BrushIdCardReq(
            number = req.username.takeMaxBytesAsString(30),
            number_type = if (tmpData?.gender?.contains("男") == true) {
                1
            } else {
                2
            },
            yhzj_id = EthnicType.getCodeByName(
                tmpData?.nation.let { nation ->
                    when {
                        // Null or empty gives an empty lookup name. Otherwise the name is made to
                        // end in "族", so "汉" and "汉族" look up the same code.
                        null == nation || nation.isEmpty() -> null
                        nation.endsWith("族") -> nation
                        else -> nation + "族"
                    }
                } ?: ""
            ).toString(),
            name0 = (tmpData?.birth ?: "").takeIf { it.isNotEmpty() } ?: run {
                // Needs idNo of at least 14 characters. In an 18-character resident ID number,
                // characters 6..13 are the yyyyMMdd birth date.
                req.idNo.substring(6, 14)
            },
            name1 = (tmpData?.address ?: "").takeIf { it.isNotEmpty() } ?: run {
                "互联网身份核查地"
            },
            name2 = req.idNo,
            name3 = (tmpData?.depart ?: "").takeIf { it.isNotEmpty() } ?: run {
                "互联网身份核查发证机关"
            },
            date0 = (tmpData?.useLife ?: "").takeIf { it.isNotEmpty() } ?: run {
                // Today's yyyyMMdd twice, giving a 16-character start+end pair of the same day.
                TimeUtils.nowString("yyyyMMdd").repeat(2)
            },
            fee_type = if (req.cardInputType == 17L || (TollSystemDevModel.devSync.verifyFee
                    ?: 0.0) > 0
            ) {
                // 12 when the card input type is 17 or a verification fee is configured, otherwise
                // 14.
                12
            } else {
                14
            },
            pay_type = req.payType,
            is_dabai = if (req.fixedId.isNullOrEmpty()) 0 else 1,
            dabai_id = req.fixedId,
            dabai_handle = req.areaDesc,
            price = if (req.fixedId.isNullOrEmpty()) {
                null
            } else {
                when (req.payType) {
                    // With a fixed id and payType 0, the price is always 0.01 whatever depositFee
                    // holds.
                    0L -> 0.01
                    else -> req.depositFee
                }
            }
        )
        // The header interceptor reads this per-host header when the call runs, so it must be set
        // before execute(). The signature covers the JSON of this exact request.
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
        val json = globalGson.toJson(brushIdCardReq)
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", json)
        }
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val body = json.toRequestBody(mediaType)
        val request = Request.Builder().url(url).post(body).build()
        val type = object : TypeToken<BrushIdCardRsp>() {}.type

        // Placeholder response used when the global handler swallows an error:
        // an empty object, or an empty array if that cannot be parsed
        fun emptyRsp(): BrushIdCardRsp = try {
            globalGson.fromJson("{}", type)
        } catch (e: Exception) {
            globalGson.fromJson("[]", type)
        }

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
                    // Accepted as JSON if either the Content-Type says so or the body starts like
                    // a JSON object or array.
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
            // Non-NetException errors are wrapped so the global handler always receives a
            // NetException. If it handles the error, parsing goes on with the placeholder.
            val error = e as? NetException ?: NetException(request, e.message, e)
            if (!HttpUtils.globalNetExceptionHandler(request, error)) {
                throw error
            }
            emptyRsp()
        }
        // SUCCESS_1 passes this check, but only SUCCESS_0 counts as activated below.
        val result = if (activeIdCardRep.rtn in listOf(
                RenZiXingErrorCode.SUCCESS_0.code,
                RenZiXingErrorCode.SUCCESS_1.code
            )
        ) {
            Result.success(activeIdCardRep)
        } else {
            Result.failure(Exception("${activeIdCardRep.rtn}: ${activeIdCardRep.msg}"))
        }
        val rsp = result.exceptionOrNull()
        return when (rsp) {
            null -> {
                val rsp = activeIdCardRep
                if ((TollSystemDevModel.devSync.verifyFee ?: 0.0) > 0) {
                    // The reward is given once, then the order id is dropped.
                    val orderId = userIdCardOrderId[brushIdCardReq.number] ?: ""
                    if (orderId.isNotEmpty() && rsp.rtn == RenZiXingErrorCode.SUCCESS_0.code) {
                        addRewardForPayType(
                            brushIdCardReq
                        )
                        userIdCardOrderId.remove(brushIdCardReq.number)
                    }
                }
                // Any code other than SUCCESS_0, including SUCCESS_1, refunds and clears the
                // pending order.
                if (rsp.rtn != RenZiXingErrorCode.SUCCESS_0.code) {
                    refundMoney(
                        brushIdCardReq = brushIdCardReq
                    )
                    userIdCardOrderId.remove(brushIdCardReq.number)
                }
                Result.success(
                    ConfirmActivateRsp(
                        success = rsp.rtn == RenZiXingErrorCode.SUCCESS_0.code,
                        message = rsp.msg
                    )
                )
            }

            else -> when (rsp) {
                is AuditRealNameError.TokenExpired -> {
                    // Logs in again, then repeats the whole request with a freshly signed header.
                    login(
                        RealNameLoginReq()
                    )
                    confirmActivate(req)
                }

                else -> {
                    refundMoney(
                        brushIdCardReq = brushIdCardReq
                    )
                    userIdCardOrderId.remove(brushIdCardReq.number)
                    Result.failure(rsp)
                }
            }
        }
    }

}
