/*
 * Implements the vendor-specific real-name operations of BaseAuditRealNameRepository in two ways:
 * by posting JSON to the endpoints in TbApiUrls through one shared helper, postJson, and by
 * handing activation and phone events to GlobalRepository.billingRepository. Each vendor call
 * builds a request DTO, sends it with postJson, checks the vendor code (100 counts as success) and
 * maps the reply into a domain model wrapped in Result. Most methods turn exceptions into
 * AuditRealNameError values instead of letting them escape. Identity numbers are encrypted before
 * sending, and identity fields in QR replies are decrypted, both with
 * TianBoEncryptConfig.defaultConfig. The host is held in TbApiUrls.baseHost, which construction
 * and updateHost copy from Config.tollSystemServer.
 */
package com.miterix.data.audit.realname.tianbo

import android.util.Log

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.sikencrypt.EncryptUtils
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.data.audit.realname.tianbo.model.req.TbGenOrderReqDto
import com.miterix.data.audit.realname.tianbo.model.req.TbQrActiveReqDto
import com.miterix.data.audit.realname.tianbo.model.req.TbQueryOrderReqDto
import com.miterix.data.audit.realname.tianbo.model.req.TbSyncConfigReqDto
import com.miterix.data.audit.realname.tianbo.model.rsp.TbCommonRspDto
import com.miterix.data.audit.realname.tianbo.model.rsp.TbGenOrderRspDto
import com.miterix.data.audit.realname.tianbo.model.rsp.TbQrActiveParamDto
import com.miterix.data.audit.realname.tianbo.model.rsp.TbSyncConfigRspDto
import com.miterix.data.config.encrypt.TianBoEncryptConfig
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.model.common.CommonResponse
import com.miterix.domain.audit.realname.model.config.RealNameDeviceConfig
import com.miterix.domain.audit.realname.model.config.SyncDeviceConfigReq
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.login.RealNameLoginReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateRsp
import com.miterix.domain.audit.realname.model.nocert.NoCertResultQueryReq
import com.miterix.domain.audit.realname.model.nocert.NoCertResultRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderGenReq
import com.miterix.domain.audit.realname.model.pay.PayOrderGenRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderStatus
import com.miterix.domain.audit.realname.model.pay.PayOrderStatusReq
import com.miterix.domain.audit.realname.model.phone.BindPhoneReq
import com.miterix.domain.audit.realname.model.phone.PhoneVerifyCodeReq
import com.miterix.domain.audit.realname.model.qr.QrActivateIdentity
import com.miterix.domain.audit.realname.model.qr.QrActivateReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberActivateReq
import com.miterix.domain.billing.model.query.PhoneBusinessEventReq
import com.miterix.domain.billing.model.temp.TempCardActivateReq
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.error.toDisplayMessage
import com.miterix.domain.common.repository.GlobalRepository

import kotlin.io.use

import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * 天波 vendor 的实名能力实现
 */
class TianBoAuditRealNameRepository(
    override val vendor: AuditRealNameVendor
) :
    BaseAuditRealNameRepository() {
    init {
        // baseHost is a property of the TbApiUrls object, not of this instance, so every instance
        // writes the same shared value. It holds whatever Config.tollSystemServer contains at
        // construction time.
        TbApiUrls.baseHost = Config.tollSystemServer
    }

    /**
     * After construction, this is the only place in this class that refreshes the stored host. A
     * change to Config.tollSystemServer is not picked up here until this method is called.
     */
    override fun updateHost() {
        ALog.i("更新计费地址:${vendor},${Config.tollSystemServer}")
        TbApiUrls.baseHost = Config.tollSystemServer
    }

    private fun encrypt(value: String): String {
        // The algorithm is fetched from the default config on every call. toByteArray() with no
        // argument encodes the string as UTF-8 before encryption, and the ciphertext is returned
        // as Base64 text.
        return EncryptUtils.getAlgorithm(TianBoEncryptConfig.defaultConfig).encryptToBase64(value.toByteArray())
    }

    private fun decrypt(value: String): String {
        // This is the inverse of encrypt and uses the same config, so the vendor must encrypt with
        // matching settings. A value that is not valid Base64 or ciphertext makes this throw, and
        // the caller's catch handles it.
        return EncryptUtils.getAlgorithm(TianBoEncryptConfig.defaultConfig).decryptFromBase64(value)
    }

    /**
     * 以 JSON 提交 [body] 并将响应解析为 [T]；
     * 错误被全局异常处理器吞掉时，返回由空 JSON 解析出的默认值。
     */
    private inline fun <reified T> postJson(url: String, body: Any?): T {
        // A String body is sent unchanged, which is why callers pass dto.toJson(). A null body
        // becomes an empty JSON object, and any other value is serialized with globalGson.
        val json = when (body) {
            is String -> body
            null -> "{}"
            else -> globalGson.toJson(body)
        }
        // When request logging is on, this logs the URL and the whole JSON body, including
        // encrypted id numbers and photo data.
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", json)
        }
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = json.toRequestBody(mediaType)
        val request = Request.Builder().url(url).post(requestBody).build()
        return try {
            // use closes the response on every path, including throws. The body is read once into
            // bodyStr because an OkHttp body can be consumed only once.
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val bodyStr = response.body?.string() ?: ""
                when {
                    !response.isSuccessful -> {
                        val e = NetException(request, buildHttpErrorMessage(response.code, bodyStr), null)
                        if (!HttpUtils.globalNetExceptionHandler.invoke(request, e)) {
                            throw e
                        }
                        emptyJson<T>()
                    }

                    // An empty or whitespace-only body on a successful status does not reach the
                    // handler. It yields the emptyJson default directly.
                    bodyStr.isBlank() -> emptyJson<T>()

                    else -> {
                        val contentType = response.header("Content-Type") ?: ""
                        // A reply is rejected only when both tests fail. For example, Content-Type
                        // text/html with body "<html>" raises the exception, while text/plain with
                        // body "{...}" is still parsed.
                        if (!contentType.contains("json", true)
                            && !bodyStr.trimStart().startsWith("{")
                            && !bodyStr.trimStart().startsWith("[")
                        ) {
                            val e = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$bodyStr",
                                null
                            )
                            if (!HttpUtils.globalNetExceptionHandler.invoke(request, e)) {
                                throw e
                            }
                            emptyJson<T>()
                        } else {
                            // T must be reified so that the anonymous TypeToken captures the real
                            // generic type, such as a List of some DTO, rather than an erased
                            // type.
                            globalGson.fromJson<T>(bodyStr, object : TypeToken<T>() {}.type)
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Any exception in the try, including Gson parse errors and the NetExceptions thrown
            // above, reaches here. Those NetExceptions were already declined by the handler and
            // are rethrown as is. Other exceptions are wrapped with the original as cause, so the
            // global handler always receives a NetException.
            if (e is NetException) throw e
            // If e.message is null, the wrapper is created without a message. The original
            // exception is kept as the cause.
            val netException = NetException(request, e.message, e)
            if (!HttpUtils.globalNetExceptionHandler.invoke(request, netException)) {
                throw netException
            }
            emptyJson<T>()
        }
    }

    // 先按对象解析空 JSON，失败再按数组解析
    private inline fun <reified T> emptyJson(): T = try {
        globalGson.fromJson<T>("{}", object : TypeToken<T>() {}.type)
    } catch (e: Exception) {
        // This branch runs when T is a collection type, for which "{}" fails to parse. In that
        // case the result is an empty collection.
        globalGson.fromJson<T>("[]", object : TypeToken<T>() {}.type)
    }

    /**
     * A failed forward call becomes null through getOrNull, so network failures are reported here
     * as VendorError with code 199 and an empty message, not as Network.
     */
    override suspend fun postBillingCommonRequest(
        postBillingReq: PostBillingReq,
        rawData: Any?
    ): Result<String> {
        return try {
            val rsp = postBillingCommonRequestForward(postBillingReq).getOrNull()
            // Success needs both code 100 and a non-blank param. Code 100 with a blank param
            // becomes ProtocolParseError, so a success result always carries a non-empty string.
            if (rsp == null || rsp.code != 100) {
                Result.failure(AuditRealNameError.VendorError(vendor, rsp?.code ?: 199, rsp?.msg ?: ""))
            } else {
                val newParam = rsp.param
                if (newParam.isNullOrBlank()) {
                    Result.failure(
                        AuditRealNameError.ProtocolParseError(
                            vendor,
                            "TianBo COMMON_REQUEST: Param is null or blank when Code == 100"
                        )
                    )
                } else
                    Result.success(newParam)
            }
        } catch (e: Exception) {
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    /**
     * This returns the raw CommonResponse without checking its code. Code checking is left to
     * callers such as postBillingCommonRequest.
     */
    override suspend fun postBillingCommonRequestForward(postBillingReq: PostBillingReq): Result<CommonResponse> {
        return try {
            val rsp = postJson<CommonResponse>(
                url = TbApiUrls.COMMON_REQUEST,
                body = postBillingReq.toJson(),
            )
            Result.success(rsp)
        } catch (e: Exception) {
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    /**
     * Login only confirms that the device config can be synced. The synced config itself is
     * discarded, and a failure is passed on unchanged.
     */
    override suspend fun login(req: RealNameLoginReq): Result<Unit> {
        val res = syncDeviceConfig(SyncDeviceConfigReq())
        if (res.isSuccess) {
            return Result.success(Unit)
        }
        val error = res.exceptionOrNull()
        if (error != null) {
            return Result.failure(error)
        }
        return Result.failure(AuditRealNameError.Network(Throwable("网络异常")))
    }

    override suspend fun syncDeviceConfig(req: SyncDeviceConfigReq): Result<RealNameDeviceConfig> {
        val account = req.serialNo
        val requestUrl = req.certVerifyUrl
        // certVerifyUrl is required. Without it, the method returns BusinessInvalid before any
        // request is sent, so no Network error can occur here.
        if (requestUrl == null) {
            return Result.failure(
                AuditRealNameError.BusinessInvalid("TianBo SyncConfigRequest: certVerifyUrl is required")
            )
        }
        return try {
            val dto = TbSyncConfigReqDto(
                account = account,
                requestUrl = requestUrl,
            )
            val rsp = postJson<TbSyncConfigRspDto>(
                url = TbApiUrls.SYNC_CONFIG_REQUEST,
                body = dto.toJson(),
            )
            // Any code other than 100 is reported as VendorError, carrying the vendor's code and
            // message as they are.
            if (rsp.code != 100) {
                Result.failure(
                    AuditRealNameError.VendorError(
                        vendor = vendor,
                        code = rsp.code,
                        messageFromVendor = rsp.msg,
                    )
                )
            } else {
                // Several flags come straight from the reply: any non-zero qRControl enables QR
                // real-name, and a verifyFee above 0 enables the pack-activation fee. The same
                // verifyFee is used for both verifyFee and qrCodeVerifyFee. For example, verifyFee
                // 0 gives buyPackActiveFeeEnable = false. buyPackActiveEnable is always true and
                // open-account is always off.
                val config = RealNameDeviceConfig(
                    serialNo = account,
                    success = true,
                    similarityLimit = rsp.simThreshold.toInt(),
                    enableQrRealName = rsp.qRControl != 0,
                    buyPackActiveEnable = true,
                    buyPackActiveFeeEnable = rsp.verifyFee > 0,
                    buyPackOpenAccountEnable = false,
                    buyPackOpenAccountFee = null,
                    verifyFee = rsp.verifyFee,
                    qrCodeVerifyFee = rsp.verifyFee,
                    qrNeedLivePhoto = rsp.qRNeedPhoto,
                    allowIdReadWithoutFace = rsp.readNotFace,
                    allowScanWithoutFace = rsp.scanNotFace,
                )
                Result.success(config)
            }
        } catch (e: Exception) {
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    override suspend fun activateByIdCard(req: IdCardActivateReq): Result<Any> = Result.success(Unit)

    /**
     * The outer catch also covers failures in decrypt and in the request. Both become Network
     * errors, while an unparseable param becomes ProtocolParseError.
     */
    override suspend fun activateByQr(req: QrActivateReq): Result<QrActivateIdentity> {
        val account = req.serialNo
        return try {
            val dto = TbQrActiveReqDto(
                account = account,
                qRCode = req.qrContent,
                verifyMode = req.qrType,
                livePhotoData = req.livePhotoBase64,
            )
            val rsp = postJson<TbCommonRspDto>(
                url = TbApiUrls.QR_ACTIVE_REQUEST,
                body = dto.toJson(),
            )

            when (rsp.code) {
                100 -> {
                    val paramStr = rsp.param
                    if (paramStr.isNullOrBlank()) {
                        Result.failure(
                            AuditRealNameError.ProtocolParseError(
                                vendor,
                                "TianBo QRActiveRequest: Param is null or blank when Code == 100"
                            )
                        )
                    } else {
                        // Param 为 JSON，其中证件号与姓名经加密并 Base64 编码，解析后需解密
                        val paramDto = try {
                            // The TypeToken here names a concrete class, so this parse works
                            // outside the reified helper.
                            globalGson.fromJson<TbQrActiveParamDto>(
                                paramStr,
                                object : TypeToken<TbQrActiveParamDto>() {}.type
                            )
                        } catch (e: Exception) {
                            // This return leaves activateByQr directly from inside the try
                            // expression. The ProtocolParseError therefore skips the outer catch
                            // and is not wrapped as Network.
                            return Result.failure(
                                AuditRealNameError.ProtocolParseError(
                                    vendor,
                                    "TianBo QRActiveRequest: parse Param to TbQrActiveParamDto failed",
                                    e
                                )
                            )
                        }

                        // Only IDNO and name are decrypted. livePhoto is passed through exactly as
                        // received.
                        val identity = QrActivateIdentity(
                            idNo = decrypt(paramDto.IDNO),
                            name = decrypt(paramDto.name),
                            livePhoto = paramDto.livePhoto,
                        )
                        Result.success(identity)
                    }
                }

                else -> {
                    Result.failure(
                        AuditRealNameError.VendorError(
                            vendor = vendor,
                            code = rsp.code,
                            messageFromVendor = rsp.msg,
                        )
                    )
                }
            }
        } catch (e: Exception) {
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    override suspend fun noCertActivate(req: NoCertActivateReq): Result<NoCertActivateRsp> =
        notSupported("noCertActivate")

    override suspend fun queryNoCertResult(req: NoCertResultQueryReq): Result<NoCertResultRsp> =
        notSupported("queryNoCertResult")

    override suspend fun confirmActivate(req: ConfirmActivateReq): Result<ConfirmActivateRsp> {
        // memberLevel?.isNotEmpty() is a nullable Boolean, so a null or empty memberLevel falls to
        // the else branch and activates a temporary card. Only a non-empty level activates a
        // member.
        val res = when (req.memberLevel?.isNotEmpty()) {
            true -> {
                GlobalRepository.billingRepository.activateMember(
                    MemberActivateReq(
                        areaDesc = req.areaDesc,
                        fixedId = req.fixedId,
                        depositFee = req.depositFee,
                        comType = req.comType,
                        payType = req.payType,
                        feeType = req.feeType,
                        cardInputType = req.cardInputType,
                        confirmType = req.confirmType,
                        idPhoto = req.idPhoto,
                        realPhoto = req.realPhoto,
                        userName = req.username,
                        idType = req.idType,
                        idCard = req.idNo,
                        memberLevel = req.memberLevel,
                        phoneNumber = req.phoneNumber,
                        nation = req.nation?.takeIf { it.isNotEmpty() }?.let {
                            // This normalizes nation by appending 族 when it is missing: "A"
                            // becomes "A族", "A族" stays as it is, and a null or empty value becomes
                            // null. The same rule is repeated in the temp-card branch and in
                            // bindPhone.
                            if (it.endsWith("族")) {
                                it
                            } else {
                                "${it}族"
                            }
                        }
                    )
                )

            }

            else -> {
                GlobalRepository.billingRepository.activateTempCard(
                    TempCardActivateReq(
                        userName = req.username,
                        idCard = req.idNo,
                        idType = req.idType,
                        phoneNumber = req.phoneNumber,
                        depositFee = req.depositFee,
                        areaDesc = req.areaDesc,
                        fixedId = req.fixedId,
                        comType = req.comType,
                        payType = req.payType,
                        feeType = req.feeType,
                        cardInputType = req.cardInputType,
                        confirmType = req.confirmType,
                        idPhoto = req.idPhoto,
                        realPhoto = req.realPhoto,
                        nation = req.nation?.takeIf { it.isNotEmpty() }?.let {
                            if (it.endsWith("族")) {
                                it
                            } else {
                                "${it}族"
                            }
                        }
                    )
                )
            }
        }
        // This method always returns Result.success. Failure is expressed through
        // ConfirmActivateRsp.success = false together with the display message of the billing
        // error.
        return when (res.isSuccess) {
            true -> {
                Result.success(ConfirmActivateRsp(success = true))
            }

            else -> {
                val errMessage = res.exceptionOrNull().toDisplayMessage()
                // When the error text contains "未找到此记录" (record not found), orderNoNotFound is
                // set, so callers can tell this case apart from other failures.
                if (errMessage.contains("未找到此记录")) {
                    Result.success(
                        ConfirmActivateRsp(
                            success = false,
                            orderNoNotFound = true,
                            errorMsg = errMessage
                        )
                    )
                } else {
                    Result.success(ConfirmActivateRsp(success = false, errorMsg = errMessage))
                }
            }
        }
    }

    override suspend fun generatePayOrder(req: PayOrderGenReq): Result<PayOrderGenRsp> {
        val account = req.serialNo
        return try {
            // The id number is encrypted before sending. req.payCode is sent in the xFlag field.
            val dto = TbGenOrderReqDto(
                account = account,
                idNo = encrypt(req.idNo),
                orderMoney = req.amount,
                payMode = req.payType,
                xFlag = req.payCode,
            )
            val rsp = postJson<TbGenOrderRspDto>(
                url = TbApiUrls.GEN_ORDER_REQUEST,
                body = dto.toJson(),
            )
            if (rsp.code != 100) {
                Result.failure(
                    AuditRealNameError.VendorError(
                        vendor = vendor,
                        code = rsp.code,
                        messageFromVendor = rsp.msg,
                    )
                )
            } else {
                // This new rsp shadows the vendor reply, but its initializer still reads the outer
                // rsp, because the new name is not in scope until its declaration is complete.
                val rsp = PayOrderGenRsp(
                    orderId = rsp.orderId,
                    payQrContent = rsp.qRCode,
                )
                Result.success(rsp)
            }
        } catch (e: Exception) {
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    override suspend fun queryPayOrderStatus(req: PayOrderStatusReq): Result<PayOrderStatus> {
        val account = req.serialNo
        return try {
            val dto = TbQueryOrderReqDto(
                account = account,
                payMode = req.payType,
                orderNum = req.orderId,
            )
            val rsp = postJson<TbCommonRspDto>(
                url = TbApiUrls.QUERY_ORDER_REQUEST,
                body = dto.toJson(),
            )
            // Vendor codes map to statuses instead of errors. For example, 13 gives WAITING, and
            // any unlisted code, including one read from an emptyJson default, gives UNKNOWN. Only
            // exceptions produce a failure result.
            val status = when (rsp.code) {
                100 -> PayOrderStatus.SUCCESS
                10 -> PayOrderStatus.FAIL
                11 -> PayOrderStatus.TIMEOUT
                12 -> PayOrderStatus.VERIFY_FAIL
                13 -> PayOrderStatus.WAITING
                else -> PayOrderStatus.UNKNOWN
            }
            Result.success(status)
        } catch (e: Exception) {
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    override suspend fun bindPhone(req: BindPhoneReq): Result<String> {
        return try {
            // A passport id type is sent as 12, any other type keeps its own code, and a missing
            // type falls back to IdType.ID_CARD.code.
            val id = when (req.idType?.code) {
                IdType.PASSPORT.code -> 12
                else -> req.idType?.code ?: IdType.ID_CARD.code
            }
            val nation = req.nation?.takeIf { it.isNotEmpty() }?.let {
                if (it.endsWith("族")) {
                    it
                } else {
                    "${it}族"
                }
            }
            // This goes through the billing repository rather than postJson, so vendor codes are
            // not checked here. The billing Result decides success or failure.
            val res = GlobalRepository.billingRepository.phoneBusinessEvent(
                PhoneBusinessEventReq(
                    eventType = "8",
                    eventReason = "20",
                    idName = req.name,
                    idCode = req.idNo,
                    idType = id,
                    address = "",
                    nation = nation,
                    sex = "",
                    phoneNumber = req.mobile,
                    phoneAuth = req.verifyCode,
                    requestType = 1,
                )
            )
            when {
                res.isSuccess -> {
                    val rsp = res.getOrNull()
                    // On success, the returned string is head.errmsg from the billing reply, or an
                    // empty string when the reply or its head is missing.
                    Result.success(rsp?.head?.errmsg ?: "")
                }

                else -> {
                    // A billing failure becomes BusinessInvalid with a display message, not
                    // Network. Network is used only for exceptions thrown in this method.
                    Result.failure(AuditRealNameError.BusinessInvalid(res.exceptionOrNull().toDisplayMessage()))
                }
            }
        } catch (e: Exception) {
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    override suspend fun requestPhoneVerifyCode(req: PhoneVerifyCodeReq): Result<String> {
        return try {
            // Compared with bindPhone, this request leaves idType and requestType null and sends
            // nation and phoneAuth as empty strings.
            val res = GlobalRepository.billingRepository.phoneBusinessEvent(
                PhoneBusinessEventReq(
                    eventType = "11",
                    eventReason = "",
                    idName = req.name,
                    idCode = req.idNo,
                    idType = null,
                    address = "",
                    nation = "",
                    sex = "",
                    phoneNumber = req.mobile,
                    phoneAuth = "",
                    requestType = null,
                )
            )
            when {
                res.isSuccess -> {
                    val rsp = res.getOrNull()
                    Result.success(rsp?.head?.errmsg ?: "")
                }

                else -> {
                    Result.failure(AuditRealNameError.BusinessInvalid(res.exceptionOrNull().toDisplayMessage()))
                }
            }
        } catch (e: Exception) {
            Result.failure(AuditRealNameError.Network(e))
        }
    }

    /**
     * The heartbeat re-runs the config sync with a default request and discards the Result, so a
     * failed sync is not reported to the caller.
     */
    override suspend fun heartBeat() {
        syncDeviceConfig(SyncDeviceConfigReq())
    }

}
