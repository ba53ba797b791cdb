/*
 * Runs a two-step real-name activation for users without a certificate: one call opens a session
 * through the vendor chosen by AuditRealNameRepositorySelector, and a later call polls that vendor
 * until the session reaches a final state. NoCertSessionStore holds the shared state. Sessions are
 * keyed by idCard, so startNoCertActivate must run first to create the session that
 * pollUntilFinished reads, updates and finally removes. Each vendor needs a different request,
 * such as an activation call, a payment order or a user charge. Polling turns each vendor's reply
 * into one NoCertResultRsp, whose flags then drive the same state machine.
 */
package com.miterix.data.audit.realname.nocert

import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.isNullOrEmpty
import com.tencent.mmkv.MMKV
import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.info.CheckIsAmountReq
import com.miterix.domain.audit.realname.model.info.CheckOrderStatusReq
import com.miterix.domain.audit.realname.model.info.UserChargeReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertResultQueryReq
import com.miterix.domain.audit.realname.model.nocert.NoCertResultRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderGenReq
import com.miterix.domain.audit.realname.model.pay.PayOrderStatus
import com.miterix.domain.audit.realname.model.pay.PayOrderStatusReq
import com.miterix.domain.audit.realname.nocert.NoCertFlowState
import com.miterix.domain.audit.realname.nocert.NoCertSession
import com.miterix.domain.audit.realname.nocert.NoCertSessionStore
import com.miterix.domain.entity.TollSystemDevModel
import kotlinx.coroutines.delay

/**
 * Coordinates activation and result polling for each idCard. The clock is injectable so timeout
 * checks can be driven in tests, timeoutMs of zero or less turns the local timeout off, and
 * pollIntervalMs is the pause between polls while waiting.
 */
class NoCertSessionManager(
    private val auditRealNameSelector: AuditRealNameRepositorySelector,
    private val sessionStore: NoCertSessionStore,
    private val clock: () -> Long = { System.currentTimeMillis() },
    private val timeoutMs: Long = 120_000L,
    private val pollIntervalMs: Long = 1000L
) {

    // Starts the flow for the current vendor and stores a new session in state ACTIVATING,
    // replacing any stored one for the same idCard. Any repository failure is returned at once,
    // before anything is stored. payType is 2 when payCode is null or empty and 1 otherwise, so
    // payCode "" gives 2 and "A1" gives 1.
    suspend fun startNoCertActivate(
        idCard: String,
        name: String,
        idType: Int,
        livePhotoBase64: String,
        memFlag: Int,
        memLevel: String?,
        payCode: String?
    ): Result<NoCertSession> {
        val vendor = auditRealNameSelector.vendor
        // The request carries the raw identity data and photo, with a null retrySerialNum and
        // memLevel defaulted to "". The CHEN_SHUO branch sends it as is, and the other branches
        // copy fields from it.
        val request = NoCertActivateReq(
            idNo = idCard,
            name = name,
            idType = idType,
            livePhotoBase64 = livePhotoBase64,
            retrySerialNum = null,
            payCode = payCode,
            memFlag = memFlag,
            memLevel = memLevel ?: ""
        )
        return when (auditRealNameSelector.vendor) {
            AuditRealNameVendor.CHEN_SHUO -> {
                // onFailure's lambda is inline, so this return exits startNoCertActivate itself,
                // and getOrThrow runs only on a success.
                val response = auditRealNameSelector.noCertActivate(request).onFailure {
                    return Result.failure(it)
                }.getOrThrow()
                // CHEN_SHUO keeps the vendor's serialNum and has no orderId. The other vendors set
                // serialNum to null and track the payment by orderId instead.
                val session = NoCertSession(
                    idCard = idCard,
                    name = name,
                    idType = idType,
                    livePhotoBase64 = livePhotoBase64,
                    memFlag = memFlag,
                    memLevel = memLevel,
                    vendor = vendor,
                    serialNum = response.serialNum,
                    payCode = payCode,
                    payType = if (payCode.isNullOrEmpty()) 2 else 1,
                    payQrContent = response.payQrContent,
                    state = NoCertFlowState.ACTIVATING
                )
                sessionStore.upsertSession(session)
                Result.success(session)
            }

            AuditRealNameVendor.TIAN_BO -> {
                // The fee comes from the device sync data and is null when getDevSync returns
                // null.
                val devSync = TollSystemDevModel.getDevSync()
                val payRequest = PayOrderGenReq(
                    request.serialNo,
                    request.idNo,
                    devSync?.verifyFee,
                    if (request.payCode.isNullOrEmpty()) 2 else 1,
                    request.payCode
                )
                val response = auditRealNameSelector.generatePayOrder(payRequest).onFailure {
                    return Result.failure(it)
                }.getOrThrow()
                val session = NoCertSession(
                    idCard = idCard,
                    name = name,
                    idType = idType,
                    livePhotoBase64 = livePhotoBase64,
                    memFlag = memFlag,
                    memLevel = memLevel,
                    vendor = vendor,
                    serialNum = null,
                    payCode = payCode,
                    payType = if (payCode.isNullOrEmpty()) 2 else 1,
                    orderId = response.orderId,
                    payQrContent = response.payQrContent,
                    state = NoCertFlowState.ACTIVATING
                )
                sessionStore.upsertSession(session)
                Result.success(session)
            }

            AuditRealNameVendor.REN_ZI_XING -> {
                // The fee is read from the default MMKV store under FACE_FEE, with "0" as the
                // default, so the order is built with fee 0.0 when nothing is stored.
                val faceFee = (MMKV.defaultMMKV().decodeString("FACE_FEE", "0") as String).toDouble()
                // 生成支付二维码
                val payRequest = PayOrderGenReq(
                    request.serialNo,
                    request.idNo,
                    faceFee,
                    if (request.payCode.isNullOrEmpty()) 2 else 1,
                    request.payCode
                )
                val response = auditRealNameSelector.generatePayOrder(payRequest).onFailure {
                    return Result.failure(it)
                }.getOrThrow()
                val session = NoCertSession(
                    idCard = idCard,
                    name = name,
                    idType = idType,
                    livePhotoBase64 = livePhotoBase64,
                    memFlag = memFlag,
                    memLevel = memLevel,
                    vendor = vendor,
                    serialNum = null,
                    payCode = payCode,
                    payType = if (payCode.isNullOrEmpty()) 2 else 1,
                    orderId = response.orderId,
                    payQrContent = response.payQrContent,
                    state = NoCertFlowState.ACTIVATING
                )
                sessionStore.upsertSession(session)
                Result.success(session)
            }

            AuditRealNameVendor.HUO_YAN -> {
                // With no payCode, HUO_YAN calls nothing here and stores a session with an empty
                // QR code and a null orderId. That null orderId later makes polling use the
                // checkIsAmount query instead of an order-status query.
                if (request.payCode.isNullOrEmpty()) {
                    val session = NoCertSession(
                        idCard = idCard,
                        name = name,
                        idType = idType,
                        livePhotoBase64 = livePhotoBase64,
                        memFlag = memFlag,
                        memLevel = memLevel,
                        vendor = vendor,
                        serialNum = null,
                        payCode = payCode,
                        payQrContent = "",
                        orderId = null,
                        payType = if (payCode.isNullOrEmpty()) 2 else 1,
                        state = NoCertFlowState.ACTIVATING
                    )
                    sessionStore.upsertSession(session)
                    return Result.success(session)
                }
                // The charge's orderNo becomes the session's orderId, which polling passes to
                // checkOrderStatus.
                val chargeRequest = UserChargeReq(request.idNo, request.payCode ?: "")
                val response = auditRealNameSelector.userCharge(chargeRequest).onFailure {
                    return Result.failure(it)
                }.getOrThrow()
                val session = NoCertSession(
                    idCard = idCard,
                    name = name,
                    idType = idType,
                    livePhotoBase64 = livePhotoBase64,
                    memFlag = memFlag,
                    memLevel = memLevel,
                    vendor = vendor,
                    serialNum = null,
                    payCode = payCode,
                    payQrContent = "",
                    payType = if (payCode.isNullOrEmpty()) 2 else 1,
                    orderId = response.orderNo,
                    state = NoCertFlowState.ACTIVATING
                )
                sessionStore.upsertSession(session)
                Result.success(session)
            }
        }
    }

    // Marks the session WAITING_RESULT and then polls every pollIntervalMs until it can settle on
    // a result. NEED_RETRY returns success but keeps the session in the store so a retry can
    // follow. SUCCESS, FAILED, TIMEOUT and CANCELED are passed to onUpdate and the session is then
    // removed. It returns failure when there is no session, on a cancel, on a non-network error,
    // or on a local timeout.
    suspend fun pollUntilFinished(
        idCard: String,
        confirmActivateReq: ConfirmActivateReq,
        onUpdate: suspend (NoCertSession) -> Unit
    ): Result<NoCertSession> {
        val initialSession = sessionStore.getSessionByIdCard(idCard)
            ?: return Result.failure(
                AuditRealNameError.BusinessInvalid("NoCert session not found for idCard=$idCard")
            )
        // If updateSession returns null, the session read just before is used instead, so there is
        // always a snapshot to report while waiting.
        val waitingSession = sessionStore.updateSession(idCard) {
            it.copy(
                state = NoCertFlowState.WAITING_RESULT,
                confirmActivateReq = confirmActivateReq,
            )
        } ?: initialSession
        // Elapsed time is measured from the session's startedAt, not from the start of this call.
        val startTime = waitingSession.startedAt
        while (true) {
            val current = sessionStore.getSessionByIdCard(idCard)
            // The store is read again on every pass, so another caller that removes or cancels the
            // session stops this loop at its next poll.
            if (current == null || current.state == NoCertFlowState.CANCELED) {
                return Result.failure(
                    AuditRealNameError.BusinessInvalid("NoCert session canceled by new session")
                )
            }
            // Computed before the query and checked only on network errors and waitPay. For
            // example, startedAt 1000 and clock 122001 give 121001, which exceeds 120000, so the
            // flag is true.
            val timeout = timeoutMs > 0 && clock() - startTime > timeoutMs
            // Requests are built from the session as it was when polling started
            val resultResponse = when (auditRealNameSelector.vendor) {
                AuditRealNameVendor.CHEN_SHUO -> {
                    // isV1 is true when the session has a payCode, and overVerify is 1 when
                    // needVerify is false.
                    val request = NoCertResultQueryReq(
                        idNo = initialSession.idCard,
                        isV1 = !initialSession.payCode.isNullOrEmpty(),
                        overVerify = if (!initialSession.needVerify) 1 else 0
                    )
                    auditRealNameSelector.queryNoCertResult(request)
                }

                AuditRealNameVendor.TIAN_BO, AuditRealNameVendor.REN_ZI_XING -> {
                    val request = PayOrderStatusReq(
                        payType = initialSession.payType,
                        orderId = initialSession.orderId,
                        idCard = initialSession.idCard,
                        idType = initialSession.idType
                    )
                    // A failed query is reported as a failure
                    val statusResult = auditRealNameSelector.queryPayOrderStatus(request)
                    // Payment status becomes flags: SUCCESS sets success, WAITING sets waitPay and
                    // TIMEOUT sets timeout. VERIFY_FAIL and FAIL set none of these, so they end in
                    // FAILED with the matching message.
                    val status = statusResult.getOrNull()
                    statusResult.exceptionOrNull()?.let { Result.failure<NoCertResultRsp>(it) } ?: Result.success(
                        NoCertResultRsp(
                            status == PayOrderStatus.SUCCESS,
                            status == PayOrderStatus.WAITING,
                            status == PayOrderStatus.TIMEOUT,
                            needRetry = false,
                            retrySerialNum = null,
                            errorMsg = when (status) {
                                PayOrderStatus.TIMEOUT -> "请求超时"
                                PayOrderStatus.VERIFY_FAIL -> "无证核验失败"
                                PayOrderStatus.FAIL -> "支付失败"
                                else -> "未知错误"
                            }
                        )
                    )
                }

                AuditRealNameVendor.HUO_YAN -> {
                    // No orderId means the free path was taken at start. Any reply whose code is
                    // not 354 or 355 counts as SUCCESS, while those codes or a null reply map to
                    // CANCEL, which sets the cancel flag.
                    if (initialSession.orderId.isNullOrEmpty()) {
                        val request = CheckIsAmountReq(initialSession.idCard, "", initialSession.name)
                        val amountResult = auditRealNameSelector.checkIsAmount(request)
                        val response = amountResult.getOrNull()
                        val status = if (response != null && response.code !in arrayOf(354, 355)) {
                            PayOrderStatus.SUCCESS
                        } else {
                            PayOrderStatus.CANCEL
                        }
                        amountResult.exceptionOrNull()?.let { Result.failure<NoCertResultRsp>(it) } ?: Result.success(
                            NoCertResultRsp(
                                status == PayOrderStatus.SUCCESS,
                                status == PayOrderStatus.WAITING,
                                status == PayOrderStatus.TIMEOUT,
                                status == PayOrderStatus.CANCEL,
                                false,
                                null,
                                when (status) {
                                    PayOrderStatus.TIMEOUT -> "请求超时"
                                    PayOrderStatus.VERIFY_FAIL -> "无证核验失败"
                                    PayOrderStatus.FAIL -> "支付失败"
                                    PayOrderStatus.CANCEL -> "查询结束"
                                    else -> "未知错误"
                                }
                            )
                        )
                    } else {
                        val orderResult = auditRealNameSelector.checkOrderStatus(
                            CheckOrderStatusReq(initialSession.orderId ?: "")
                        )
                        val response = orderResult.getOrNull()
                        // orderStatus 0, 1 and 2 map to WAITING, SUCCESS and FAIL. Any other value
                        // gives null, which sets no flag and so ends the session as FAILED with
                        // the message for an unknown error.
                        val status = when (response?.orderStatus) {
                            0 -> PayOrderStatus.WAITING
                            1 -> PayOrderStatus.SUCCESS
                            2 -> PayOrderStatus.FAIL
                            else -> null
                        }
                        orderResult.exceptionOrNull()?.let { Result.failure<NoCertResultRsp>(it) } ?: Result.success(
                            NoCertResultRsp(
                                status == PayOrderStatus.SUCCESS,
                                status == PayOrderStatus.WAITING,
                                status == PayOrderStatus.TIMEOUT,
                                needRetry = false,
                                retrySerialNum = null,
                                errorMsg = when (status) {
                                    PayOrderStatus.TIMEOUT -> "请求超时"
                                    PayOrderStatus.VERIFY_FAIL -> "无证核验失败"
                                    PayOrderStatus.FAIL -> "支付失败"
                                    else -> "未知错误"
                                }
                            )
                        )
                    }
                }
            }
            // Network errors are logged and retried until the local timeout. Any other error sets
            // the session to FAILED, storing lastError, which is null when the error is not an
            // AuditRealNameError.
            if (resultResponse.isFailure) {
                val errorValue = resultResponse.exceptionOrNull()
                val error = errorValue as? AuditRealNameError
                if (error is AuditRealNameError.Network) {
                    if (timeout) {
                        val timeoutSession = sessionStore.updateSession(idCard) {
                            it.copy(state = NoCertFlowState.TIMEOUT)
                        } ?: current
                        finishAndRemove(onUpdate, idCard, timeoutSession)
                        // Leaving the loop this way falls through to the polling-timeout failure
                        // at the end, even though the session was already reported as TIMEOUT.
                        break
                    }
                    ALog.w(
                        "NoCertSessionManager",
                        "pollUntilFinished network error, ignore and retry. idCard=$idCard, error=${error.message}"
                    )
                    delay(pollIntervalMs)
                    continue
                }
                val failedSession = sessionStore.updateSession(idCard) {
                    it.copy(
                        state = NoCertFlowState.FAILED,
                        lastError = error
                    )
                } ?: current
                finishAndRemove(onUpdate, idCard, failedSession)
                // Errors that are not AuditRealNameError are replaced by
                // AuditRealNameError.Unknown wrapping a NullPointerException, so callers always
                // receive an AuditRealNameError.
                return Result.failure(
                    error ?: AuditRealNameError.Unknown(
                        auditRealNameSelector.vendor,
                        NullPointerException("Unknown error")
                    )
                )
            }
            val payload = resultResponse.getOrThrow()
            // While payment is pending, onUpdate gets the snapshot taken when waiting began, not
            // the current store entry. After the local timeout it ends as TIMEOUT and returns
            // failure.
            if (payload.waitPay) {
                if (timeout) {
                    val timeoutSession = sessionStore.updateSession(idCard) {
                        it.copy(state = NoCertFlowState.TIMEOUT)
                    } ?: current
                    finishAndRemove(onUpdate, idCard, timeoutSession)
                    break
                }
                onUpdate(waitingSession)
                delay(pollIntervalMs)
                continue
            }
            // Flags are checked in order: needRetry, timeout, cancel, then success. A reply with
            // both needRetry and timeout set is therefore handled as a retry.
            if (payload.needRetry) {
                val retrySession = sessionStore.updateSession(idCard) {
                    it.copy(
                        retrySerialNum = payload.retrySerialNum,
                        state = NoCertFlowState.NEED_RETRY
                    )
                } ?: current
                onUpdate(retrySession)
                return Result.success(retrySession)
            }
            // A timeout reported by the vendor ends with a success Result in state TIMEOUT, unlike
            // the local timeout, which returns failure.
            if (payload.timeout) {
                val timeoutSession = sessionStore.updateSession(idCard) {
                    it.copy(state = NoCertFlowState.TIMEOUT)
                } ?: current
                return Result.success(finishAndRemove(onUpdate, idCard, timeoutSession))
            }
            if (payload.cancel) {
                val canceledSession = sessionStore.updateSession(idCard) {
                    it.copy(state = NoCertFlowState.CANCELED)
                } ?: current
                return Result.success(finishAndRemove(onUpdate, idCard, canceledSession))
            }
            if (!payload.success) {
                val finalSession = sessionStore.updateSession(idCard) {
                    it.copy(state = NoCertFlowState.FAILED)
                } ?: current
                return Result.success(finishAndRemove(onUpdate, idCard, finalSession))
            }
            val finalSession = sessionStore.updateSession(idCard) {
                it.copy(state = NoCertFlowState.SUCCESS)
            } ?: current
            return Result.success(finishAndRemove(onUpdate, idCard, finalSession))
        }
        // Reached only by the break on a local timeout, which can come from network errors or from
        // a long wait for payment.
        return Result.failure(
            AuditRealNameError.BusinessInvalid("NoCert polling timeout: ${timeoutMs}ms")
        )
    }

    // Reports the final session to onUpdate and then removes it from the store. If onUpdate
    // throws, the session is not removed. After removal, a poll loop still running for this idCard
    // finds no session and fails with the cancel error.
    private suspend fun finishAndRemove(
        onUpdate: suspend (NoCertSession) -> Unit,
        idCard: String,
        session: NoCertSession
    ): NoCertSession {
        onUpdate(session)
        sessionStore.removeSession(idCard)
        return session
    }
}
