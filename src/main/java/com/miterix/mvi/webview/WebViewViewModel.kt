/*
 * Backs a WebView-hosted real-name card-opening screen. It loads the member's account snapshot
 * into UI state and drives the open-card flow through optional face verification, phone-binding
 * checks, optional prepayment and the activation calls. It also keeps a WebView alive across
 * disposal while payment is pending. Most flows run on viewModelScope with Dispatchers.IO, read
 * the shared session through sessionStore.current and userInfo() plus configuration from
 * MainDataModel.mainData, and report outcomes as WebViewUiEvent values through trySendEvent.
 * openCard and needGoPay are the entry points; both can detour through startFace, whose callback
 * relaunches the rest of the flow in a new coroutine.
 */
package com.miterix.mvi.webview

import android.view.ViewGroup
import android.webkit.WebView
import androidx.lifecycle.viewModelScope
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.UserModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.shared.utils.ImageUtils
import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.realname.RealNameBaseViewModel
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Only queryService and repo are kept as properties here; the other injected services go to
 * RealNameBaseViewModel, and this class reaches them as operationService, configService and
 * sessionStore.
 */
@HiltViewModel
class WebViewViewModel @Inject constructor(
    private val queryService: QueryService,
    operationService: OperationService,
    configService: ConfigService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    private val repo: AuditRealNameRepositorySelector,
) : RealNameBaseViewModel<WebViewUiState, WebViewUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    initialState = WebViewUiState(),
    sessionStore = sessionStore
) {

    /**
     * Set to true by startFace each time a face check begins; nothing in this class sets it back
     * to false.
     */
    var isFaceVerify: Boolean = false
    /**
     * True once needGoPay has sent the user to the charge page; both activation success paths
     * reset it, and shouldRetainWebViewOnDispose reads it to decide whether the WebView survives
     * disposal.
     */
    var activateWaitPaid: Boolean = false

    /** 被保留的 WebView，在 [clearRetainedWebView] 或 onCleared 时销毁 */
    private var retainedWebView: WebView? = null

    /**
     * Returns the held instance without giving up ownership, or null when none is kept; only
     * clearRetainedWebView or onCleared destroys it.
     */
    fun peekRetainedWebView(): WebView? = retainedWebView

    /** 等待开卡支付或存在待返回的开卡收费路由时保留 WebView */
    fun shouldRetainWebViewOnDispose(): Boolean =
        activateWaitPaid || !userInfo().pendingOpenCardChargeReturnRoute.isNullOrBlank()

    /**
     * Overwrites the reference; an instance held earlier is not torn down by this call.
     */
    fun retainWebView(webView: WebView) {
        retainedWebView = webView
    }

    fun clearRetainedWebView() {
        // Detaches the view from its parent first, then stops loading and drops the chrome client
        // and the "AndroidBridge" interface before destroy. runCatching swallows any failure in
        // these steps.
        retainedWebView?.let { wv ->
            runCatching {
                (wv.parent as? ViewGroup)?.removeView(wv)
                wv.stopLoading()
                wv.webChromeClient = null
                wv.removeJavascriptInterface("AndroidBridge")
                wv.removeAllViews()
                wv.destroy()
            }
        }
        // Runs even if teardown threw, so a repeated call finds null and does nothing.
        retainedWebView = null
    }

    /**
     * Vendors listed here take the short openCard path, which skips the canActive, temp-open and
     * phone-binding checks; only HUO_YAN is listed.
     */
    val xButlerNeedToHomeVendor = listOf(
        AuditRealNameVendor.HUO_YAN
    )
    /**
     * Resolved through configService.currentVendor() on every access rather than cached.
     */
    override val currentVendor: AuditRealNameVendor
        get() = configService.currentVendor()

    /**
     * Holds whatever MainDataModel.mainData referred to at first access; other methods here read
     * MainDataModel.mainData directly instead.
     */
    val machineModel by lazy { MainDataModel.mainData }

    var isCreateMemberActivate = false

    /**
     * Runs three queries on IO and merges them into one UserModel, which is published through
     * setState. It then calls onResult on Main with "" on success, or with the exception message
     * (or a fallback text) on failure. Any exception skips setState entirely.
     */
    fun getUserData(onResult: (String) -> Unit) {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                val user: MemberInfo? = queryService.queryMemberInfo()
                val activation = queryService.queryActivateInfo()
                val online = queryService.queryOnlineInfo()
                // A null member yields a default UserModel, so the card_status fallbacks below
                // still apply.
                var userModel = user?.let(MemberInfoMapper::toUserModel) ?: UserModel()
                ALog.i("卡状态:" + userModel.card_status)
                // Only the first activation record is used. With none, activationTime comes from
                // card_status: 0 gives "已激活", 1 gives "已上机", and any other value such as 5 gives
                // "暂无".
                if (!isNullOrEmpty(activation)) {
                    val activationInfo: ActivateSessionInfo = activation!![0]
                    userModel.activationTime = activationInfo.activeTime
                    if (!userModel.isMember) {
                        // Non-members see the deposit as their balance, for example 12.5 becomes
                        // "12.50元"; an online record below overwrites it.
                        userModel.balance = String.format("%.2f元", activationInfo.deposit)
                    }
                } else {
                    ALog.i("没有激活信息，根据卡状态判断")
                    userModel.activationTime = when (userModel.card_status) {
                        0 -> "已激活"
                        1 -> "已上机"
                        else -> "暂无"
                    }
                }
                if (!isNullOrEmpty(online)) {
                    val onlineInfo: OnlineSessionInfo = online!![0]
                    userModel.onlineTime = onlineInfo.upTime
                    // Replaces any deposit-based balance set above with the remaining fee.
                    userModel.balance = String.format("%.2f元", onlineInfo.remainFee)
                    userModel.memberLevel = onlineInfo.userLevel
                    userModel.billMoney = onlineInfo.consumeFee.toString()
                    // current is in seconds, so upTimestamp is taken as seconds too. A diff of
                    // 1000 gives 1000 / 60 = 16 after integer truncation, so timeOn becomes
                    // "16分钟".
                    val current = System.currentTimeMillis() / 1000
                    val diff = current - onlineInfo.upTimestamp
                    val minute = diff / 60
                    userModel.timeOn = "$minute" + "分钟"
                } else {
                    ALog.i("没有上机信息，根据卡状态判断")
                    // Without an online record, onlineTime and timeOn both read "已上机" only when
                    // card_status is 1.
                    userModel.onlineTime = when (userModel.card_status) {
                        1 -> "已上机"
                        else -> "暂无"
                    }

                    userModel.timeOn = when (userModel.card_status) {
                        1 -> "已上机"
                        else -> "暂无"
                    }
                }

                // 天博：机器配置 boundPhone 为 "0" 时查询会员是否需要绑定手机号
                if (currentVendor == AuditRealNameVendor.TIAN_BO) {
                    // This check reads selfServiceSet, while the face and watermark settings
                    // elsewhere come from accountSafeSet.
                    val machineConfModel = MainDataModel.mainData.machineConfModel
                    val accountSafeSet = machineConfModel?.selfServiceSet
                    val needBindPhone = accountSafeSet?.boundPhone == "0"
                    if (needBindPhone) {
                        // The return value is discarded here.
                        queryService.queryMemberNeedBindPhone()
                    }
                }

                // Published before onResult is invoked.
                setState { copy(userModel = userModel) }

                // onResult is always called on Main, in both the success path and the catch.
                withContext(Dispatchers.Main) {
                    onResult("")
                }
            } catch (e: Exception) {
                ALog.e("getUserData exception,错误信息=======>$e")
                withContext(Dispatchers.Main) {
                    onResult(e.message ?: "获取用户数据失败")
                }
            }
        }
    }

    /**
     * Launches the open-card flow on IO. Listed vendors refresh the photo, optionally verify the
     * face, then activate. All other vendors must pass canActive, the non-member temp-open switch,
     * the face check and checkNeedBindPhone before activation. Every refusal ends as a CommonError
     * event.
     */
    fun openCard() {
        viewModelScope.launch(Dispatchers.IO) {
            // 判断是否为特殊厂商
            val isSpecialVendor = xButlerNeedToHomeVendor.contains(currentVendor)

            if (isSpecialVendor) {
                // 特殊厂商：处理人脸后直接开卡
                updateLivePhotoIfNeeded()

                // Any faceRecognition value other than "-1" requires the check, including a
                // missing config; a session already marked isVerifyFace skips it.
                val needFaceCheck =
                    MainDataModel.mainData.machineConfModel?.accountSafeSet?.faceRecognition != "-1"
                if (needFaceCheck && !userInfo().isVerifyFace) {
                    // startFace returns before the face result arrives, so activation continues in
                    // a new IO coroutine from the callback and this coroutine ends.
                    startFace {
                        viewModelScope.launch(Dispatchers.IO) {
                            processCardActivation()
                        }
                    }
                    return@launch
                }
                processCardActivation()
                return@launch
            }

            // 普通厂商：检查开卡条件
            if (!state.value.userModel.canActive()) {
                // A UserModel that cannot be activated is refused with the already-opened message.
                trySendEvent(WebViewUiEvent.CommonError("您已开卡无需重复开卡"))
                return@launch
            }

            // 非会员检查：如果不是会员且某些功能未开启，则直接返回
            if (!state.value.userModel.isMember) {
                // Reads userAccount from the first store config; a value of "-1" refuses
                // non-members.
                val isTempOpenOpen = MainDataModel.mainData.storeConfList!![0].userAccount!!
                if (isTempOpenOpen == "-1") {
                    trySendEvent(WebViewUiEvent.CommonError("功能未开启"))
                    return@launch
                }
            }

            // 更新照片并检查人脸
            updateLivePhotoIfNeeded()
            val needFaceCheck =
                MainDataModel.mainData.machineConfModel?.accountSafeSet?.faceRecognition != "-1"
            if (needFaceCheck && !userInfo().isVerifyFace) {
                // After face success this path still runs the phone-binding check, unlike the
                // special-vendor branch.
                startFace {
                    viewModelScope.launch(Dispatchers.IO) {
                        // 人脸验证成功后检查是否需要绑定手机号
                        checkNeedBindPhone {
                            processCardActivation()
                        }
                    }
                }
                return@launch
            }

            // 普通厂商流程：检查手机号绑定
            checkNeedBindPhone {
                processCardActivation()
            }
        }
    }

    /**
     * Passes the session's ID number, name and ID photo to startAlipayFace. On success, the
     * returned image becomes the live photo, watermarked when isWatermarkOn is "0", and then
     * onSuccess runs. On failure the message is sent as CommonError and onSuccess is never called.
     */
    fun startFace(onSuccess: () -> Unit = {}) {
        isFaceVerify = true
        AlipayFaceUtils.startAlipayFace(
            this@WebViewViewModel.sessionStore.current.idCardPlain,
            this@WebViewViewModel.sessionStore.current.namePlain,
            this@WebViewViewModel.sessionStore.current.idPhotoBase64,
            { face ->
                ALog.i("人脸完成，发送事件")
                val isWatermarkOn =
                    MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWatermarkOn == "0"
                var photoBase64 = face
                if (isWatermarkOn) {
                    // With the watermark on and an empty face image, the session ID photo is used
                    // instead, and if that is empty too, a PNG file encoded from a fixed path.
                    if (photoBase64.isEmpty()) {
                        photoBase64 = userInfo().idPhotoBase64
                            .orEmpty()
                            .ifEmpty { ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png") }
                    }
                    val watermarkText = userInfo().openCardCertMode?.watermarkText ?: ""
                    photoBase64 = ImageUtils.addWatermarkToBase64(photoBase64, watermarkText)
                }
                // updateLivePhoto is called before onSuccess, so continuations run after the new
                // photo is handed over.
                updateLivePhoto(photoBase64)
                onSuccess()
            },
            { msg -> trySendEvent(WebViewUiEvent.CommonError(msg)) },
        )
    }

    /** 若需绑手机号则弹提示并返回，否则执行 [block] */
    internal suspend fun checkNeedBindPhone(block: suspend () -> Unit) {
        // Blocks only when the config exists, enableMobile and bindMobileMode are both true, and
        // the session's needBindPhone is exactly true. A null config or a null needBindPhone lets
        // block run.
        val tollConfig = queryAuditRealNameConfig()
        if (tollConfig != null && tollConfig.enableMobile && tollConfig.bindMobileMode && userInfo().needBindPhone == true) {
            trySendEvent(WebViewUiEvent.CommonError("开卡失败"))
        } else {
            block()
        }
    }

    /** 根据机器配置与人脸识别结果更新用户图片并可选加水印 */
    override fun updateLivePhotoIfNeeded() {
        // Without a face check, the source is the live photo if it is non-blank, otherwise the ID
        // photo; with a face check it is always the live photo. When isWatermarkOn is "0", the
        // chosen source gets the mode's watermark text, or "" if openCardCertMode is null.
        val needFaceCheck = machineModel.machineConfModel?.accountSafeSet?.faceRecognition != "-1"
        val photoBase64 = if (!needFaceCheck) {
            if (userInfo().livePhotoBase64.isNullOrBlank()) {
                val isWatermarkOn =
                    machineModel.machineConfModel?.accountSafeSet?.isWatermarkOn == "0"
                if (isWatermarkOn) {
                    val raw = userInfo().idPhotoBase64.orEmpty()
                    val text = userInfo().openCardCertMode?.watermarkText ?: ""
                    ImageUtils.addWatermarkToBase64(raw, text)
                } else {
                    userInfo().idPhotoBase64
                }
            } else {
                val isWatermarkOn =
                    machineModel.machineConfModel?.accountSafeSet?.isWatermarkOn == "0"
                if (isWatermarkOn) {
                    val raw = userInfo().livePhotoBase64.orEmpty()
                    val text = userInfo().openCardCertMode?.watermarkText ?: ""
                    ImageUtils.addWatermarkToBase64(raw, text)
                } else {
                    userInfo().livePhotoBase64
                }
            }
        } else {
            val isWatermarkOn =
                machineModel.machineConfModel?.accountSafeSet?.isWatermarkOn == "0"
            if (isWatermarkOn) {
                val raw = userInfo().livePhotoBase64.orEmpty()
                val text = userInfo().openCardCertMode?.watermarkText ?: ""
                ImageUtils.addWatermarkToBase64(raw, text)
            } else {
                userInfo().livePhotoBase64
            }
        }
        // Reached from every branch; with the watermark off, a null photo is passed through
        // unchanged.
        updateLivePhoto(photoBase64)
    }

    /**
     * 按认证方式执行开卡：在线认证直接确认激活，其他方式先提交身份证信息再确认激活，失败提示用户。
     */
    internal suspend fun processCardActivation() {
        // The overlay is shown here; the only dismiss in this class is on processConfirmActive's
        // success path.
        GlobalAdLoadingManager.show("正在开卡……")
        // Non-members get TEMP_CHARGE pushed before either activation path.
        if (!userInfo().isMember) {
            pushUserSubIntent(UserSubIntent.TEMP_CHARGE)
        }
        // ONLINE_CERT confirms directly. Every other mode, including null, first posts the ID-card
        // data and confirms only when the returned error is null or empty.
        if (userInfo().openCardCertMode == OpenCardCertMode.ONLINE_CERT) {
            val rsp = confirmActive()
            return if (rsp.success) {
                activateWaitPaid = false
                trySendEvent(WebViewUiEvent.HandleActivationSuccess)
            } else {
                // A phone-binding failure shows the fixed "开卡失败" text instead of the server's
                // errorMsg.
                if (rsp.needBindPhone) {
                    ALog.i("开卡不成功需要绑定手机")
                    trySendEvent(WebViewUiEvent.CommonError("开卡失败"))
                } else {
                    trySendEvent(WebViewUiEvent.CommonError(rsp.errorMsg))
                }
            }
        } else {
            val error = postActiveCardInfo()
            return if (isNullOrEmpty(error)) {
                processConfirmActive()
            } else {
                // The error text returned by the post is not shown to the user.
                trySendEvent(WebViewUiEvent.CommonError("开卡失败"))
            }
        }
    }

    /**
     * 确认上机：调用确认激活接口，成功则跳转上机，需绑手机或失败则提示。
     */
    private suspend fun processConfirmActive() {
        val rsp = confirmActive()
        if (rsp.success) {
            // On success this path also dismisses the loading overlay before emitting the success
            // event.
            GlobalAdLoadingManager.dismiss()
            activateWaitPaid = false
            trySendEvent(WebViewUiEvent.HandleActivationSuccess)
        } else {
            if (rsp.needBindPhone) {
                trySendEvent(WebViewUiEvent.CommonError("开卡失败"))
            } else {
                trySendEvent(WebViewUiEvent.CommonError(rsp.errorMsg))
            }
        }
    }

    /**
     * 提交身份证激活信息到服务端（用于普通认证开卡流程）。
     */
    suspend fun postActiveCardInfo(): String? {
        // Builds the request only from sessionStore.current: null text fields become "", a missing
        // certType becomes code 1, and similarity 80 and faceCompare 1 are fixed. Callers treat
        // the returned string as an error text.
        val state = sessionStore.current
        val memberInfo = state.memberInfo
        val req = IdCardActivateReq(
            idNo = state.idCardPlain.orEmpty(),
            name = state.namePlain.orEmpty(),
            gender = state.sex.orEmpty(),
            nation = state.nation.orEmpty(),
            birth = state.birth.orEmpty(),
            address = state.address.orEmpty(),
            depart = state.depart.orEmpty(),
            useLife = state.useLife.orEmpty(),
            certType = state.certType?.code ?: 1,
            idPhotoBase64 = state.idPhotoBase64,
            livePhotoBase64 = state.livePhotoBase64,
            similarity = 80,
            faceCompare = 1,
            memFlag = if (state.isMember) 1 else 0,
            memLevel = memberInfo?.memberLevel
        )
        return operationService.postActiveCardInfo(req)
    }

    /**
     * 调用确认激活接口：根据当前用户信息组请求并提交，返回结果。
     */
    suspend fun confirmActive(): ConfirmActivateRsp {
        val mainData = MainDataModel.mainData
        val state = sessionStore.current
        // phone and phoneNumber carry the same session phone. feeType is 1 only when fixedId is
        // non-empty. cardInputType is 17 for NORMAL and 21 for every other mode, including null.
        // confirmType and cashierConfirm both come from isTollShowConfirm of the first store
        // config, or -1 when it is missing.
        val req = ConfirmActivateReq(
            username = state.namePlain.orEmpty(),
            idNo = state.idCardPlain.orEmpty(),
            idType = (state.certType ?: IdType.ID_CARD).code,
            memberLevel = state.memberInfo?.memberLevel ?: "",
            phone = state.phone,
            phoneNumber = state.phone,
            comType = 0L,
            payType = if (state.isMember) {
                // A member with a fixedId gets payType 1 only when isOpenCardWithTimeNeedFee is
                // "0". Members without a fixedId get 0, and non-members always get 1.
                if (state.fixedId != null) {
                    val configConfModel = MainDataModel.mainData.storeConfList
                    val isOpenCardWithTimeNeedFee = configConfModel?.firstOrNull()?.isOpenCardWithTimeNeedFee
                    if (isOpenCardWithTimeNeedFee == "0") 1L else 0L
                } else {
                    0L
                }
            } else { //普通用户默认给他激活休眠卡
                1L
            },
            feeType = if (isNullOrEmpty(state.fixedId)) 0L else 1L,
            fixedId = state.fixedId,
            areaDesc = state.areaDesc,
            cardInputType = if (state.openCardCertMode == OpenCardCertMode.NORMAL) 17L else 21L,
            depositFee = state.depositFee,
            idPhoto = state.idPhotoBase64,
            realPhoto = state.livePhotoBase64,
            nation = state.nation.orEmpty(),
            confirmType = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
            cashierConfirm = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1
        )
        return operationService.confirmActive(req)
    }

    /**
     * 人脸或无证开卡需要先收费。
     */
    private fun needPayForOpenCard(): Boolean =
        when (userInfo().openCardCertMode) {
            OpenCardCertMode.FACE, OpenCardCertMode.NO_CERT -> true
            else -> false
        }


    /** 人脸/无证开卡且本次会话未完成收费时先去收费页，否则执行 [noNeed] */
    fun needGoPay(noNeed: () -> Unit) {
        // Charging is skipped when the mode needs no fee or the session is already paid. Otherwise
        // checkData runs on IO. On its success, the code switches to Main, sets activateWaitPaid
        // and emits ToOpenCardChargePage.
        if (!needPayForOpenCard() || userInfo().openCardSessionPaid) {
            noNeed()
            return
        }
        // A null or empty live photo sends the user through startFace first; the continuation
        // afterwards matches the branch below.
        if (isNullOrEmpty(userInfo().livePhotoBase64)) {
            startFace {
                viewModelScope.launch(Dispatchers.IO) {
                    checkData {
                        viewModelScope.launch(Dispatchers.Main) {
                            activateWaitPaid = true
                            trySendEvent(WebViewUiEvent.ToOpenCardChargePage)
                        }
                    }
                }
            }
            return
        }
        viewModelScope.launch(Dispatchers.IO) {
            checkData {
                viewModelScope.launch(Dispatchers.Main) {
                    activateWaitPaid = true
                    trySendEvent(WebViewUiEvent.ToOpenCardChargePage)
                }
            }
        }
    }


    /**
     * C2B 收费时先通过无证激活请求获取收费二维码，成功后执行 [onSuccess]
     */
    internal suspend fun checkData(onSuccess: () -> Unit = {}) {
        // For any pay way other than "c2b", or for a vendor in onlySupportB2CVendor, onSuccess
        // runs at once with no request. For c2b, a successful noCertActiveReq stores its text as
        // the pay QR code ("" if null) before onSuccess. A failure sends that text as CommonError,
        // and onSuccess is skipped.
        if (MainDataModel.mainData.noCardPayWay != "c2b" || onlySupportB2CVendor.contains(
                currentVendor
            )
        ) {
            onSuccess()
            return
        }
        val result = noCertActiveReq()
        if (result.first) {
            updateNoCertPayQrCode(result.second ?: "")
            onSuccess()
        } else {
            trySendEvent(WebViewUiEvent.CommonError(result.second ?: ""))
        }
    }

    /**
     * 调用无证开卡的激活接口：根据当前用户信息组请求并提交，返回是否成功及附带信息。
     */
    private suspend fun noCertActiveReq(payCode: String? = null): Pair<Boolean, String?> {
        // payCode is null in the only call shown. A missing certType falls back to IdType.ID_CARD,
        // and null name, ID and photo become "".
        val state = sessionStore.current
        val req = NoCertActivateReq(
            idNo = state.idCardPlain.orEmpty(),
            name = state.namePlain.orEmpty(),
            idType = (state.certType ?: IdType.ID_CARD).code,
            livePhotoBase64 = state.livePhotoBase64.orEmpty(),
            payCode = payCode,
            memFlag = if (state.isMember) 1 else 0,
            memLevel = state.memberInfo?.memberLevel.orEmpty(),
        )
        return operationService.noCertActiveReq(req)
    }

    /**
     * Destroys any retained WebView before the base class clears, so a WebView kept for pending
     * payment does not outlive this ViewModel.
     */
    override fun onCleared() {
        clearRetainedWebView()
        super.onCleared()
    }
}
