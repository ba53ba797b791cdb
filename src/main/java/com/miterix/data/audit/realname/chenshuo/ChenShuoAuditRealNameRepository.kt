/*
 * Runs the real-name audit calls against one vendor's HTTP JSON backend. Each override builds a
 * request DTO from a domain request, encrypts the sensitive fields, posts it through the shared
 * post helper to a CsApiUrls endpoint, and maps the reply's Code and Param into a Result of domain
 * types or AuditRealNameError. Code 100 means success everywhere, and a few endpoints also turn
 * other listed codes into non-failure results. CsApiUrls.baseHost is written from
 * Config.tollSystemServer on construction and again in updateHost, so config changes reach it only
 * through updateHost. heartBeat calls login and then syncDeviceConfig.
 */
package com.miterix.data.audit.realname.chenshuo

import android.util.Log
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.extension.toJson
import com.valvora.sikencrypt.EncryptUtils
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.NetException
import com.valvora.siknet.http.buildHttpErrorMessage
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.data.audit.realname.chenshuo.model.req.CertInfo
import com.miterix.data.audit.realname.chenshuo.model.req.ChsBindPhoneReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsConfirmActiveReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsDevSyncReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsIdCardActiveReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsLoginReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsNoCertActiveReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsNoCertActiveV1ReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsQrActiveReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsQueryNoCertResultReqDto
import com.miterix.data.audit.realname.chenshuo.model.req.ChsQueryVerifyCodeReqDto
import com.miterix.data.audit.realname.chenshuo.model.rsp.ChsDevSyncParamDto
import com.miterix.data.audit.realname.chenshuo.model.rsp.ChsQrActiveParamDto
import com.miterix.data.config.encrypt.ChenShuoEncryptConfig
import com.miterix.data.utils.EncryptHelper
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
import com.miterix.domain.common.config.Config
import com.miterix.shared.utils.takeMaxBytesAsString
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * The vendor passed in is used only to tag the AuditRealNameError values and the host-update log
 * line.
 */
class ChenShuoAuditRealNameRepository(
    override val vendor: AuditRealNameVendor,
) : BaseAuditRealNameRepository() {
    /**
     * baseHost is set through CsApiUrls rather than on this instance, so every instance shares it
     * and the last one constructed or updated wins.
     */
    init {
        CsApiUrls.baseHost = Config.tollSystemServer
    }

    /**
     * Call this after Config.tollSystemServer changes; constructing the object reads the value
     * only once.
     */
    override fun updateHost() {
        ALog.i("更新计费地址:" + vendor + "," + Config.tollSystemServer)
        CsApiUrls.baseHost = Config.tollSystemServer
    }

    /**
     * The string's UTF-8 bytes are encrypted with ChenShuoEncryptConfig.defaultConfig and returned
     * as Base64. It is used for idNo, name, mobile and payCode in the outgoing DTOs.
     */
    private fun encrypt(data: String): String {
        return EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
            .encryptToBase64(data.toByteArray())
    }

    /**
     * Inverse of encrypt: takes Base64 ciphertext and returns plaintext. It is used only for the
     * IDNO and name that come back from the QR activation Param.
     */
    private fun decrypt(data: String): String {
        return EncryptUtils.getAlgorithm(ChenShuoEncryptConfig.defaultConfig)
            .decryptFromBase64(data)
    }

    /**
     * 以 JSON 方式 POST 请求；HTTP 失败、空响应或非 JSON 响应交给全局网络异常处理器，
     * 处理器放行时返回空对象
     */
    private inline fun <reified T> post(url: String, body: Any?): T {
        // A String body is sent verbatim, null becomes "{}", and anything else goes through Gson.
        // Every caller here passes toJson() output, so the String branch is the one taken.
        val json = body as? String ?: if (body == null) "{}" else globalGson.toJson(body)
        // Both the URL and the full JSON are logged only while HttpUtils.isLoggerInRequest is on.
        if (HttpUtils.isLoggerInRequest) {
            Log.i("HttpExtension", url)
            Log.i("HttpExtension", json)
        }
        val mediaType = "application/json; charset=utf-8".toMediaType()
        val requestBody = json.toRequestBody(mediaType)
        val request = Request.Builder().url(url).post(requestBody).build()
        return try {
            // use closes the response on every branch, including when a NetException is thrown
            // from inside the block.
            HttpUtils.apiClient.newCall(request).execute().use { response ->
                val bodyString = response.body?.string() ?: ""
                // For a non-2xx status, the exception message is built from the status code and
                // body. If the global handler returns true the error is swallowed, and the caller
                // gets an empty decoded object instead of an exception.
                if (!response.isSuccessful) {
                    val netException =
                        NetException(request, buildHttpErrorMessage(response.code, bodyString), null)
                    if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                        throw netException
                    }
                    emptyResponse<T>()
                } else if (bodyString.isBlank()) {
                    emptyResponse<T>()
                } else {
                    // A reply is parsed if the Content-Type contains "json" in any case, or if the
                    // body starts with { or [ after leading whitespace. For example, text/plain
                    // with body {"Code":100} is parsed, while text/html with <html> goes to the
                    // handler.
                    val contentType = response.header("Content-Type") ?: ""
                    if (!contentType.contains("json", ignoreCase = true)
                        && !bodyString.trimStart().startsWith("{")
                        && !bodyString.trimStart().startsWith("[")
                    ) {
                        val netException = NetException(
                            request,
                            "Non-JSON response. Content-Type=" + contentType + ", body=" + bodyString,
                            null
                        )
                        if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                            throw netException
                        }
                        emptyResponse<T>()
                    } else {
                        // The anonymous TypeToken over the reified T keeps generic arguments, so
                        // list or parameterised response types decode correctly.
                        globalGson.fromJson<T>(bodyString, object : TypeToken<T>() {}.type)
                    }
                }
            }
        } catch (e: NetException) {
            // NetExceptions thrown inside the try were already offered to the handler once.
            throw e
        } catch (e: Exception) {
            // Other failures are wrapped and offered to the handler here.
            val netException = e as? NetException ?: NetException(request, e.message, e)
            // Other failures reach this point, such as I/O errors or Gson syntax errors. They go
            // to the same handler, so a swallowed failure also ends as an empty object rather than
            // a thrown exception.
            if (!HttpUtils.globalNetExceptionHandler(request, netException)) {
                throw netException
            }
            emptyResponse<T>()
        }
    }

    /**
     * Decodes "{}" first, which fits object types. If that throws, as it does for array-like T, it
     * decodes "[]". A swallowed error therefore reaches callers as an ordinary decoded object, and
     * their Code checks decide the outcome.
     */
    private inline fun <reified T> emptyResponse(): T {
        return try {
            globalGson.fromJson<T>("{}", object : TypeToken<T>() {}.type)
        } catch (e: Exception) {
            globalGson.fromJson<T>("[]", object : TypeToken<T>() {}.type)
        }
    }

    /**
     * Wraps the forward call and keeps only Param. Code 100 with a non-blank Param returns Param
     * as the billing Data. Code 100 with a blank Param is a ProtocolParseError. Any other Code is
     * a VendorError. When the forward call itself returns a failure, dto is null, so the result is
     * a VendorError with Code 199 and an empty msg, not a Network error.
     */
    override suspend fun postBillingCommonRequest(
        postBillingReq: PostBillingReq,
        rawData: Any?,
    ): Result<String> {
        val resultOrNull = try {
            postBillingCommonRequestForward(postBillingReq)
        } catch (e: Exception) {
            return Result.failure(
                AuditRealNameError.Network(e)
            )
        }
        return try {
            // 防御式解析：容忍 Param 为 null 或 Data 异常
            val dto = resultOrNull.getOrNull()
            if (dto != null && dto.code == 100) {
                // 以 Param 为准，直接作为计费 Data 使用
                val data = dto.param
                if (!data.isNullOrBlank()) {
                    Result.success(data)
                } else {
                    Result.failure(
                        AuditRealNameError.ProtocolParseError(
                            vendor = vendor,
                            detail = "ChenShuo COMMON_REQUEST: Param is null or blank when Code == 100"
                        )
                    )
                }
            } else {
                val msg = dto?.msg ?: ""
                val finalCode = dto?.code ?: 199
                Result.failure(AuditRealNameError.VendorError(vendor, finalCode, msg))
            }
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * Returns the raw CommonResponse without checking Code. Only exceptions become failures here,
     * and interpreting the reply is left to the caller.
     */
    override suspend fun postBillingCommonRequestForward(
        postBillingReq: PostBillingReq,
    ): Result<CommonResponse> {
        return try {
            val response = post<CommonResponse>(CsApiUrls.COMMON_REQUEST, postBillingReq.toJson())
            Result.success(response)
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * The request DTO is built with its defaults, so req does not affect what is sent. Only Code
     * 100 counts as logged in.
     */
    override suspend fun login(req: RealNameLoginReq): Result<Unit> {
        return try {
            val dto = ChsLoginReqDto()
            val response = post<CommonResponse>(CsApiUrls.LOGIN, dto.toJson())
            when {
                response.code != 100 ->
                    return Result.failure(
                        AuditRealNameError.VendorError(vendor, response.code, response.msg)
                    )
            }
            Result.success(Unit)
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * Failure comes in three stages: a non-100 Code, a blank Param, then Param failing to decode.
     * Param is itself a JSON string and is decoded separately into ChsDevSyncParamDto.
     */
    override suspend fun syncDeviceConfig(req: SyncDeviceConfigReq): Result<RealNameDeviceConfig> {
        return try {
            val dto = ChsDevSyncReqDto(req.serialNo)
            val response = post<CommonResponse>(CsApiUrls.DEV_SYNC, dto.toJson())
            when {
                response.code != 100 ->
                    return Result.failure(
                        AuditRealNameError.VendorError(vendor, response.code, response.msg)
                    )
            }
            val paramStr = response.param
            if (paramStr.isNullOrBlank()) {
                return Result.failure(
                    AuditRealNameError.ProtocolParseError(
                        vendor,
                        "ChenShuo DevSync: Param is null or blank when Code == 100"
                    )
                )
            }
            val paramDto = try {
                globalGson.fromJson<ChsDevSyncParamDto>(
                    paramStr,
                    object : TypeToken<ChsDevSyncParamDto>() {}.type
                )
            } catch (e: Exception) {
                return Result.failure(
                    AuditRealNameError.ProtocolParseError(
                        vendor,
                        "ChenShuo DevSync: parse Param to ChsDevSyncParamDto failed",
                        e
                    )
                )
            }
            // Each numeric switch becomes true for any nonzero value. For example, QRSwitch 2
            // gives enableQrRealName true, and 0 gives false. verifyCodeSwitch is compared with 0L
            // because that field is a Long.
            val deviceConfig = RealNameDeviceConfig(
                serialNo = paramDto.serialNo,
                enableCertValidate = paramDto.certValidateFlag != 0,
                similarityLimit = paramDto.similarityLimit,
                enableQrRealName = paramDto.QRSwitch != 0,
                enableNoCertRealName = paramDto.noCertSwitch != 0,
                requireNoCertPay = paramDto.noCertPaySwitch != 0,
                requireBindPhoneVerifyCode = paramDto.verifyCodeSwitch != 0L,
                operationListJson = paramDto.operationList,
                verifyFee = paramDto.verifyFee,
                noCertFee = paramDto.noCertFee,
                qrNeedLivePhoto = paramDto.QRNeedPhoto != 0,
            )
            Result.success(deviceConfig)
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * The live photo is checked before any network work, so a missing one fails as BusinessInvalid
     * without a request. On Code 100 the success value is Unit.
     */
    override suspend fun activateByIdCard(req: IdCardActivateReq): Result<Any> {
        val livePhotoBase64 = req.livePhotoBase64
        if (livePhotoBase64 == null) {
            return Result.failure(
                AuditRealNameError.BusinessInvalid("ChenShuo ActiveRequest: livePhotoBase64 is required")
            )
        }
        return try {
            val nation = req.nation?.let {
                // An empty nation is dropped to null. Otherwise the suffix is appended once, so
                // "汉" becomes "汉族" and "汉族" stays as it is.
                if (it.isEmpty()) null else if (it.endsWith("族")) it else it + "族"
            }
            // An unknown req.certType makes IdType.fromCode return null, which falls back to
            // ID_CARD.
            val certType = getCertType(IdType.fromCode(req.certType) ?: IdType.ID_CARD)
            // The CertInfo JSON, with the name capped at 30 bytes, is encrypted through
            // EncryptHelper.chenShuoEncrypt rather than this class's encrypt helper. Its
            // positional nulls leave those CertInfo fields unset.
            val certStr = with(EncryptHelper) {
                CertInfo(
                    req.idNo,
                    req.name.takeMaxBytesAsString(30),
                    null,
                    nation,
                    null,
                    null,
                    null,
                    null,
                    certType
                ).toJson().chenShuoEncrypt()
            }
            val chsidCardActiveReqDto = ChsIdCardActiveReqDto(
                serialNo = req.serialNo,
                cert = certStr,
                idPhotoBase64 = req.idPhotoBase64,
                livePhotoBase64 = livePhotoBase64,
                similarity = req.similarity,
                faceCompare = req.faceCompare,
                memFlag = req.memFlag,
                memLevel = req.memLevel,
            )
            val dto = post<CommonResponse>(CsApiUrls.ACTIVE_REQUEST, chsidCardActiveReqDto.toJson())
            when {
                dto.code != 100 -> Result.failure(
                    AuditRealNameError.VendorError(vendor, dto.code, dto.msg)
                )

                else -> Result.success(Unit)
            }
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * Maps IdType to the numeric cert codes the vendor expects. Any IdType not listed gets the
     * same code as ID_CARD.
     */
    private fun getCertType(idType: IdType): Int {
        return when (idType) {
            IdType.ID_CARD -> 111
            IdType.PASSPORT -> 414
            IdType.DRIVING_LICENSE -> 335
            IdType.HONGKONG_MACAO_TAIWAN_RESIDENT -> 513
            else -> 111
        }
    }

    /**
     * On Code 100, Param holds a nested JSON string. Its IDNO and name arrive encrypted and are
     * decrypted here, and its livePhoto is returned as the identity's idPhotoBase64.
     */
    override suspend fun activateByQr(req: QrActivateReq): Result<QrActivateIdentity> {
        return try {
            val dto = ChsQrActiveReqDto(
                serialNo = req.serialNo,
                qrContent = req.qrContent,
                qrType = req.qrType,
                livePhotoBase64 = req.livePhotoBase64
            )
            val response = post<CommonResponse>(CsApiUrls.QR_ACTIVE_REQUEST, dto.toJson())
            when {
                response.code != 100 ->
                    return Result.failure(
                        AuditRealNameError.VendorError(vendor, response.code, response.msg)
                    )
            }
            val paramStr = response.param
            if (paramStr.isNullOrBlank()) {
                return Result.failure(
                    AuditRealNameError.ProtocolParseError(
                        vendor,
                        "ChenShuo QRActive: Param is null or blank when Code == 100"
                    )
                )
            }
            val paramDto = try {
                globalGson.fromJson<ChsQrActiveParamDto>(
                    paramStr,
                    object : TypeToken<ChsQrActiveParamDto>() {}.type
                )
            } catch (e: Exception) {
                return Result.failure(
                    AuditRealNameError.ProtocolParseError(
                        vendor,
                        "ChenShuo QRActive: parse Param to ChsQrActiveParamDto failed",
                        e
                    )
                )
            }

            // decrypt runs inside the outer try, so bad ciphertext surfaces as
            // AuditRealNameError.Network rather than as a ProtocolParseError.
            val idNo = decrypt(paramDto.IDNO)

            val identity = QrActivateIdentity(
                idNo = idNo,
                name = decrypt(paramDto.name),
                idPhotoBase64 = paramDto.livePhoto
            )
            Result.success(identity)
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * A non-empty payCode selects the V1 endpoint and DTO, and the payCode is encrypted in with
     * idNo and name. The encryption runs before the try, so an exception from encrypt propagates
     * to the caller instead of becoming a Result.
     */
    override suspend fun noCertActivate(req: NoCertActivateReq): Result<NoCertActivateRsp> {
        val livePhotoBase64 = req.livePhotoBase64
        val isV1 = !req.payCode.isNullOrEmpty()
        val starUrl =
            if (isV1) CsApiUrls.NO_CERT_ACTIVE_V1 else CsApiUrls.NO_CERT_ACTIVE_REQUEST
        val dto = if (isV1) {
            ChsNoCertActiveV1ReqDto(
                serialNo = req.serialNo,
                idNo = encrypt(req.idNo),
                name = encrypt(req.name),
                livePhotoBase64 = livePhotoBase64,
                memFlag = req.memFlag,
                memLevel = req.memLevel,
                retrySerialNum = req.retrySerialNum,
                payCode = encrypt(req.payCode.toString()),
            )
        } else {
            ChsNoCertActiveReqDto(
                serialNo = req.serialNo,
                idNo = encrypt(req.idNo),
                name = encrypt(req.name),
                livePhotoBase64 = livePhotoBase64,
                memFlag = req.memFlag,
                memLevel = req.memLevel,
                retrySerialNum = req.retrySerialNum,
            )
        }
        // The log line records the routing and membership fields only, never the plaintext idNo or
        // name.
        ALog.i(
            "无证请求参数:isV1接口:${isV1},serialNo=${req.serialNo}," +
                "retrySerialNum=${req.retrySerialNum},memFlag=${req.memFlag},memLevel=${req.memLevel}"
        )
        return try {
            val response = post<CommonResponse>(starUrl, dto.toJson())
            when {
                // Code 12 is accepted along with 100 and returned as success, with Param copied
                // into both payQrContent and serialNum.
                response.code != 100 && response.code != 12 -> Result.failure(
                    AuditRealNameError.VendorError(vendor, response.code, response.msg)
                )

                else -> Result.success(
                    NoCertActivateRsp(
                        payQrContent = response.param,
                        serialNum = response.param,
                        null
                    )
                )
            }
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * Codes 10 to 13 are checked before the generic non-100 branch. If that branch moved earlier,
     * payment failure, payment timeout, verification failure and escape would all become
     * VendorError instead of successful results carrying flags.
     */
    override suspend fun queryNoCertResult(req: NoCertResultQueryReq): Result<NoCertResultRsp> {
        return try {
            val dto = ChsQueryNoCertResultReqDto(
                serialNo = req.serialNo,
                idNo = encrypt(req.idNo),
                overVerify = req.overVerify,
            )
            val starUrl =
                if (req.isV1) CsApiUrls.QUERY_NO_CERT_RESULT_V1 else CsApiUrls.QUERY_NO_CERT_RESULT
            val response = post<CommonResponse>(starUrl, dto.toJson())
            when {
                // 支付失败
                response.code == 10 -> Result.success(
                    NoCertResultRsp(false, errorMsg = "支付失败")
                )

                // 支付超时
                response.code == 11 -> Result.success(
                    NoCertResultRsp(false, waitPay = true, errorMsg = "支付超时")
                )
                // 无证核验失败
                response.code == 12 -> {
                    // For code 12, Param is passed on as resultCode so the caller can see the
                    // vendor's verification outcome.
                    Result.success(NoCertResultRsp(false, resultCode = response.param, errorMsg = "无证核验失败"))
                }
                // 逃逸
                response.code == 13 -> Result.success(
                    NoCertResultRsp(false, escaped = true)
                )
                // 错误
                response.code != 100 -> Result.failure(
                    AuditRealNameError.VendorError(vendor, response.code, response.msg)
                )
                // 成功
                else -> Result.success(
                    NoCertResultRsp(resultCode = null)
                )
            }
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * Builds the confirmation from derived fields and treats codes 14 and 15 as a pending state
     * rather than a failure. A pending result carries the received code in status.
     */
    override suspend fun confirmActivate(req: ConfirmActivateReq): Result<ConfirmActivateRsp> {
        return try {
            // 将原始身份证号按厂商加密策略加密为密文
            val encryptedIdNo = encrypt(req.idNo)
            // memberClass is 1 whenever memberLevel has non-blank text and 0 otherwise. For
            // example, null or "  " gives 0, and "2" gives 1.
            val memberClass = if (req.memberLevel.isNullOrBlank()) 0 else 1
            val memberLevel = req.memberLevel
            val deposit = req.depositFee
            // confirmType takes precedence over cashierConfirm, and only the value 2 sets
            // cashierFlag. For example, confirmType null with cashierConfirm 2 gives 1, while
            // confirmType 1 with cashierConfirm 2 gives 0.
            val cashier = req.confirmType ?: req.cashierConfirm
            val cashierFlag = if (cashier == 2) 1 else 0
            val fixId = req.fixedId ?: "0"
            val areaDesc = req.areaDesc
            val dataType = req.comType
            val feeMode = req.feeType
            // A missing idType defaults to code 1, and a code that IdType.fromCode cannot resolve
            // falls back to ID_CARD.
            val certType = getCertType(IdType.fromCode(req.idType ?: 1) ?: IdType.ID_CARD)
            val dto = ChsConfirmActiveReqDto(
                serialNo = req.serialNo,
                idNo = encryptedIdNo,
                memberClass = memberClass,
                memberLevel = memberLevel,
                deposit = deposit,
                cashierFlag = cashierFlag,
                fixId = fixId,
                vendor = areaDesc,
                dataType = dataType,
                feeMode = feeMode,
                certType = certType,
            )
            val response = post<CommonResponse>(CsApiUrls.CONFIRM_ACTIVE, dto.toJson())
            when {
                response.code == 100 -> Result.success(ConfirmActivateRsp(true))
                response.code == 14 || response.code == 15 -> Result.success(
                    ConfirmActivateRsp(
                        false,
                        pending = true,
                        status = response.code
                    )
                )

                else -> Result.failure(
                    AuditRealNameError.VendorError(vendor, response.code, response.msg)
                )
            }
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     * The ID photo is preferred and the live photo is the fallback. If both are null, it fails
     * with BusinessInvalid before any encryption or request. On success it returns Param, or an
     * empty string when Param is null.
     */
    override suspend fun bindPhone(req: BindPhoneReq): Result<String> {
        // 获取证件图片：优先身份证，其次使用活体图作为实名依据
        val idPhotoBase64ToSend = req.idPhotoBase64 ?: req.livePhotoBase64
        ?: return Result.failure(AuditRealNameError.BusinessInvalid("ChenShuo BindPhone: idPhotoBase64 or livePhotoBase64 required"))
        return try {

            val dto = ChsBindPhoneReqDto(
                serialNo = req.serialNo,
                idNo = encrypt(req.idNo),
                name = encrypt(req.name),
                nation = req.nation,
                address = req.address,
                mobile = encrypt(req.mobile),
                verifyCode = req.verifyCode,
                idPhotoBase64 = idPhotoBase64ToSend,
            )
            val response = post<CommonResponse>(CsApiUrls.BIND_PHONE, dto.toJson())
            when {
                response.code != 100 -> Result.failure(
                    AuditRealNameError.VendorError(vendor, response.code, response.msg)
                )

                else -> Result.success(response.param ?: "")
            }
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    /**
     *  获取无证绑定短信验证码
     */
    override suspend fun requestPhoneVerifyCode(req: PhoneVerifyCodeReq): Result<String> {
        // Sends the encrypted mobile number and returns Param on Code 100. A blank Param is a
        // ProtocolParseError rather than a success with empty text.
        return try {
            val dto = ChsQueryVerifyCodeReqDto(
                serialNo = req.serialNo,
                mobile = encrypt(req.mobile)
            )
            val response = post<CommonResponse>(CsApiUrls.QUERY_VERIFY_CODE, dto.toJson())
            when {
                response.code != 100 -> Result.failure(
                    AuditRealNameError.VendorError(vendor, response.code, response.msg)
                )

                else -> {
                    // Code == 100 时 Param 为空则归为 ProtocolParseError
                    val paramStr = response.param
                    if (paramStr.isNullOrBlank()) {
                        Result.failure(
                            AuditRealNameError.ProtocolParseError(
                                vendor,
                                "ChenShuo QueryVerifyCode: Param is null or blank when Code == 100"
                            )
                        )
                    } else {
                        Result.success(paramStr)
                    }
                }
            }
        } catch (e: Exception) {
            Result.failure(
                AuditRealNameError.Network(e)
            )
        }
    }

    override suspend fun generatePayOrder(req: PayOrderGenReq): Result<PayOrderGenRsp> {
        // No request is made; the Result is whatever the base class's notSupported returns for
        // this name.
        return notSupported("generatePayOrder")
    }

    override suspend fun queryPayOrderStatus(req: PayOrderStatusReq): Result<PayOrderStatus> {
        // Like generatePayOrder, this endpoint is not offered by this vendor implementation and
        // returns the base notSupported result.
        return notSupported("queryPayOrderStatus")
    }

    /**
     * Login runs before device sync, each with a default request. Both Results are discarded, so
     * this completes normally whatever either call returns.
     */
    override suspend fun heartBeat() {
        val defaultRealName = RealNameLoginReq()
        login(defaultRealName)
        val syncDeviceConfigReq = SyncDeviceConfigReq()
        syncDeviceConfig(syncDeviceConfigReq)
    }
}
