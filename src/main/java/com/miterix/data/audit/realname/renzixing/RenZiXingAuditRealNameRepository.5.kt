package com.miterix.data.audit.realname.renzixing

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.valvora.siknet.http.toMap
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.data.audit.realname.renzixing.model.req.CreatePeriodOrderReq
import com.miterix.data.audit.realname.renzixing.model.req.GetAreaPeriodSettingByUserReq
import com.miterix.data.audit.realname.renzixing.model.rsp.CreatePeriodOrderRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.PaiboGetPeriodSettingByUserRsp
import com.miterix.data.audit.realname.renzixing.utils.RenZiXingSignUtils
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.info.CheckIsAmountReq
import com.miterix.domain.audit.realname.model.info.CheckIsAmountRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderGenReq
import com.miterix.domain.audit.realname.model.pay.PayOrderGenRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderStatus
import com.miterix.domain.audit.realname.model.pay.PayOrderStatusReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.shared.utils.md5Hex
import okhttp3.FormBody
import okhttp3.Request
import java.util.TreeMap

class RenZiXingAuditRealNameRepository : BaseAuditRealNameRepository() {

    /**
     * Keyed by the raw id number, not its hash. Each successful order for the same id overwrites
     * the previous entry.
     */
    private val userIdCardOrderId = hashMapOf<String, String>()

    override suspend fun generatePayOrder(req: PayOrderGenReq): Result<PayOrderGenRsp> {
        // A missing or empty pay code skips the request and returns success with an empty order
        // number.
        if (req.payCode.isNullOrEmpty()) {
            return Result.success(PayOrderGenRsp(""))
        }
        // The id number is sent only as its lowercase MD5 hex.
        val createPeriodOrderReq = CreatePeriodOrderReq(
            payCode = req.payCode ?: "",
            idNo = md5Hex(req.idNo).lowercase()
        ).let { request ->
            // 签名参数按 key 排序
            val params: Map<String, Any> = globalGson.fromJson(
                globalGson.toJson(request),
                object : TypeToken<Map<String, Any>>() {}.type
            )
            // The signature is computed over every serialized field of the request before sign is
            // set, with TreeMap sorting the keys. Any field added to the request class changes the
            // signed payload.
            request.copy(sign = RenZiXingSignUtils.getAlipayPaiboSign(TreeMap(params)))
        }
        val url = RenZiXingApiUrls.CREATE_PERIOD_ORDER
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", createPeriodOrderReq.toJson())
        }
        val builder = FormBody.Builder()
        for ((key, value) in createPeriodOrderReq.toMap()) {
            builder.add(key, value)
        }
        val httpRequest = Request.Builder().url(url).post(builder.build()).build()
        // Whenever the global handler accepts an error, an object parsed from "{}" stands in for
        // the response. "[]" is only tried if that parse throws. Callers then see whatever codes
        // that default object carries.
        val rsp: CreatePeriodOrderRsp = try {
            HttpUtils.apiClient.newCall(httpRequest).execute().use { response ->
                val bodyString = response.body?.string() ?: ""
                // The body is read before the status check so the error message can include it.
                if (!response.isSuccessful) {
                    val netException = NetException(
                        httpRequest,
                        buildHttpErrorMessage(response.code, bodyString),
                        null
                    )
                    // A false result from the handler means it did not take the error, so the
                    // exception propagates.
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
                    // A response is treated as non-JSON only when the content type lacks "json"
                    // and the body starts with neither "{" nor "[". A JSON-looking body is parsed
                    // whatever its content type.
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
            // 全局异常处理器接管异常时，以空对象兜底
            val netException = e as? NetException ?: NetException(httpRequest, e.message, e)
            // A NetException thrown inside the try also lands here, so the handler is asked a
            // second time before it is rethrown.
            if (!HttpUtils.globalNetExceptionHandler(httpRequest, netException)) {
                throw netException
            }
            try {
                globalGson.fromJson<CreatePeriodOrderRsp>("{}", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
            } catch (e2: Exception) {
                globalGson.fromJson<CreatePeriodOrderRsp>("[]", object : TypeToken<CreatePeriodOrderRsp>() {}.type)
            }
        }
        // If the response carries no order number, the request's own orderNo is used, both for the
        // record and for the result.
        return if (rsp.code == 0) {
            userIdCardOrderId[req.idNo] = rsp.data?.orderNo ?: createPeriodOrderReq.orderNo
            Result.success(PayOrderGenRsp(paymentOrderNo = rsp.data?.orderNo ?: createPeriodOrderReq.orderNo))
        } else {
            // Any non-zero code becomes a business error carrying the server message.
            Result.failure(AuditRealNameError.BusinessInvalid(rsp.msg))
        }
    }

    override suspend fun queryPayOrderStatus(req: PayOrderStatusReq): Result<PayOrderStatus> {
        // Everything, including a NetException rethrown below, is reported as a network failure
        // rather than thrown.
        return try {
            // The hash is not lowercased here, unlike in generatePayOrder. A null id type defaults
            // to the ID_CARD code before mapping.
            val settingReq = GetAreaPeriodSettingByUserReq(
                idCard = md5Hex(req.idCard),
                idType = getIdType(req.idType ?: IdType.ID_CARD.code).toString()
            ).let { request ->
                // 签名参数按 key 排序
                val params: Map<String, Any> = globalGson.fromJson(
                    globalGson.toJson(request),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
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
            // Only code 0 with an end time strictly later than now counts as paid. The end time is
            // compared in seconds. With end 1000 and now 999 the result is SUCCESS. With end 1000
            // and now 1000 it is WAITING. A missing end time also gives WAITING, and any non-zero
            // code gives UNKNOWN.
            val status = rsp.let {
                if (it.code == 0) {
                    if (it.data?.result?.userPeriod?.endTime != null) {
                        val userPeriod = it.data?.result?.userPeriod
                        ALog.i(
                            "${"结束时间:" + userPeriod?.endTime + "，当前时间"}:${TimeUtils.currentTimeMillis() / 1000}"
                        )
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
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    /**
     * Maps local id types to the codes this provider expects. The first three types share one
     * code. Other recognised types are sent with their own code, and a code that fromCode does not
     * recognise falls back to the ID_CARD code.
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
     * This check is not done for this provider. It always succeeds with zero and empty strings,
     * without any request.
     */
    override suspend fun checkIsAmount(checkIsAmountReq: CheckIsAmountReq): Result<CheckIsAmountRsp> {
        return Result.success(CheckIsAmountRsp(0, "", "", ""))
    }

}
