/*
 * Runs the charge page of the no-certificate real-name flow and moves the user on to a success
 * route or back out of the flow. The layout shown depends on whether the ID was typed by hand and
 * on whether B2C pay applies. When the audit config arrives, initView does one of three things: it
 * shows a C2B QR code and starts polling, it asks for a payment code that arrives as scan_input
 * push events in handleEvent, or it reports success at once when no payment is needed.
 * queryNoCertResult starts one state collector per view and maps each NoCertFlowState to
 * navigation, a failure dialog or a voice prompt. The exit paths share one order of checks: the
 * embedded result first, then the pending charge return route, then a default route.
 */
package com.miterix.selfopencard.features.open_card_manual

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.os.CountDownTimer
import android.os.SystemClock
import android.util.Base64
import android.view.View
import androidx.core.os.bundleOf
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.KeyboardUtils
import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.data.GlobalDataTempStore
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.thread.ThreadUtils
import com.valvora.sikimage.ImageConvertUtils
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.nocert.NoCertFlowState
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.PushModel
import com.miterix.feature.nocert.NoCertViewModel
import com.miterix.feature.realname.session.IdInputSource
import com.miterix.feature.realname.session.UserIntent
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentNoCardChargePageBinding
import com.miterix.shared.utils.isAllNum
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.components.GlobalFeatureDialogController
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.voice.VoiceUtil
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

@AndroidEntryPoint
class NoCardChargePageFragment : HiltBaseFragment(), View.OnClickListener {

    /**
     * Scoped to this fragment through viewModels(), so user info, vendor and session state all
     * come from this one instance.
     */
    private val viewModel: NoCertViewModel by viewModels()

    /**
     * Holds the only state collector for the current view; queryNoCertResult launches a collector
     * only while this is null, and onDestroyView cancels it and resets it to null.
     */
    private var noCertStateJob: Job? = null

    /**
     * Kept in fields so onDestroyView can detach both bitmaps from their ImageViews and recycle
     * them.
     */
    private var photoBitmap: Bitmap? = null
    private var qrBitmap: Bitmap? = null
    private var chargeCountDownTimer: CountDownTimer? = null
    /**
     * Absolute deadline on the SystemClock.elapsedRealtime clock, with 0 meaning unset; it is kept
     * across onPause/onResume so the countdown resumes instead of restarting, and only
     * onDestroyView resets it.
     */
    private var chargeExpireAtElapsed: Long = 0L
    /**
     * Set after a successful hand-off so that onDestroyView does not call viewModel.userLeave on a
     * session that just succeeded.
     */
    private var skipUserLeaveOnDestroy = false
    /**
     * True while a payment request is in flight; handleEvent ignores scan input while it is set,
     * and the failure paths set it back to false.
     */
    private var isCanceling = false

    /**
     * Gets each accepted 18-digit code appended; initView clears it for every new view.
     */
    private val payCode = mutableListOf<String>()
    lateinit var binding: FragmentNoCardChargePageBinding

    private val isManualInput: Boolean
        get() = viewModel.userInfo().idInputSource == IdInputSource.MANUAL

    /**
     * 是否展示C2B无证的收费页，如果当前区为展示c2b并且这个渠道是支持c2b的渠道，才展示c2b的页面
     */
    private val isC2BPay: Boolean
        get() = MainDataModel.mainData.noCardPayWay == "c2b" && !viewModel.onlySupportB2CVendor.contains(
            viewModel.currentVendor
        )
    /**
     * Not the exact opposite of isC2BPay: with a noCardPayWay other than "c2b" or "b2c" and a
     * vendor outside onlySupportB2CVendor, both properties are false.
     */
    private val isB2CPay: Boolean
        get() = MainDataModel.mainData.noCardPayWay == "b2c" || viewModel.onlySupportB2CVendor.contains(
            viewModel.currentVendor
        )


    // 语音播报是否已经播报过
    private var alreadySpeech: Boolean = false

    override fun getLayoutId(): Int = R.layout.fragment_no_card_charge_page

    /**
     * Sets the deadline only when it is unset, so later calls keep the first deadline, 60 s after
     * the first start.
     */
    private fun ensureChargeDeadline() {
        if (chargeExpireAtElapsed <= 0L) {
            chargeExpireAtElapsed = SystemClock.elapsedRealtime() + 60_000
        }
    }

    /**
     * Counts down only what is left, e.g. paused 20 s in and resumed 10 s later gives 60 − 30 = 30
     * s; a deadline already passed gives 0 and finishes at once.
     */
    private fun startChargeTimer() {
        ensureChargeDeadline()
        val remainingMillis =
            (chargeExpireAtElapsed - SystemClock.elapsedRealtime()).coerceAtLeast(0)
        // Cancels any earlier timer first, so that two timers never update the same views.
        chargeCountDownTimer?.cancel()
        chargeCountDownTimer = object : CountDownTimer(remainingMillis, 1000) {
            override fun onTick(time: Long) {
                // Splits the whole seconds into two digit views, e.g. 47_300 ms → 47 s → "4" and
                // "7".
                binding.alipayCountDownTimeLeft.text = (time / 1000 / 10).toString()
                binding.alipayCountDownTimeRight.text = (time / 1000 % 10).toString()

                // In the last 5 s the timeout dialog is shown once, because canScan turns false on
                // the first such tick; the same flag also blocks further scan input in
                // handleEvent.
                if (time <= 5_000) {
                    if (canScan) {
                        if (noCardTimeoutDialog == null) {
                            noCardTimeoutDialog = NoCardTimeoutDialog()
                        }
                        noCardTimeoutDialog?.show(
                            childFragmentManager,
                            "noCardTimeoutDialog"
                        )
                    }
                    canScan = false
                }
            }

            // When the timer reaches zero it shows an expiry toast and leaves through the same
            // path as a page timeout.
            override fun onFinish() {
                ToastUtils.toast("二维码已过期")
                handlePageCountDownTimeout()
            }
        }
        chargeCountDownTimer?.start()
    }

    private fun stopChargeTimer() {
        chargeCountDownTimer?.cancel()
        chargeCountDownTimer = null
    }

    private fun backToManualOpenCard() {
        popComposeToRoute("main_open_card_manual", false, true)
    }

    /**
     * Manual input with B2C shows b2cInfoCheckLayout, other manual input shows mainInfoView, and
     * non-manual input always shows alipayInfoCheckLayout whatever the pay way.
     */
    private fun showPageByInputSource() {
        if (isManualInput) {
            if (isB2CPay) {
                binding.mainInfoView.visibility = View.GONE
                binding.b2cInfoCheckLayout.visibility = View.VISIBLE
                binding.alipayInfoCheckLayout.visibility = View.GONE
            } else {
                binding.mainInfoView.visibility = View.VISIBLE
                binding.b2cInfoCheckLayout.visibility = View.GONE
                binding.alipayInfoCheckLayout.visibility = View.GONE
            }
        } else {
            binding.mainInfoView.visibility = View.GONE
            binding.b2cInfoCheckLayout.visibility = View.GONE
            binding.alipayInfoCheckLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Fills both the main and B2C layouts with the same plain name and ID (empty when null) and
     * one bitmap decoded from the live photo Base64.
     */
    private fun bindBaseUserInfo() {
        binding.name.text = viewModel.userInfo().namePlain ?: ""
        binding.b2cName.text = viewModel.userInfo().namePlain ?: ""
        binding.idCard.text = viewModel.userInfo().idCardPlain ?: ""
        binding.b2cIdCard.text = viewModel.userInfo().idCardPlain ?: ""
        photoBitmap = ImageConvertUtils.base64ToBitmap(viewModel.userInfo().livePhotoBase64 ?: "")
        binding.avator.setImageBitmap(photoBitmap)
        binding.b2cAvator.setImageBitmap(photoBitmap)
    }

    /**
     * Decodes with NO_WRAP; BitmapFactory returns null for bytes that are not an image, in which
     * case both QR views show nothing.
     */
    private fun showQrCode(qrBase64: String) {
        val qrBytes = Base64.decode(qrBase64, Base64.NO_WRAP)
        qrBitmap = BitmapFactory.decodeByteArray(qrBytes, 0, qrBytes.size)
        binding.chargeQr.setImageBitmap(qrBitmap)
        binding.alipayChargeQr.setImageBitmap(qrBitmap)
    }

    /**
     * C2B mode: the user scans the displayed QR code, so only the tip text changes, and the
     * non-manual layout also gets the QR background.
     */
    private fun applyC2BPayUi() {
        if (isManualInput) {
            binding.chargeQrTips.text = "请扫码支付认证费用"
        } else {
            binding.alipayChargeQrLayout.setBackgroundResource(R.drawable.qr_code_bg)
            binding.alipayChargeNumTips.text = "请扫码支付认证费用"
        }
    }

    /**
     * Pay-code mode: the device reads the user's code, so the non-manual layout swaps the QR image
     * for a scan icon and drops its background.
     */
    private fun applyShowPayCodeUi() {
        if (isManualInput) {
            binding.chargeQrTips.text = "请出示付款码"
        } else {
            binding.alipayChargeQrLayout.background = null
            binding.alipayChargeQr.setImageResource(R.drawable.icon_charge_scan)
            binding.alipayChargeNumTips.text = "请出示付款码"
        }
    }

    /**
     * Formats the fee with Double's default text, e.g. 1.0 → "1.0元", and writes it to all three
     * layouts.
     */
    private fun updateChargeAmount(verifyFee: Double?) {
        val chargeText = "${verifyFee}元"
        binding.chargeNum.text = chargeText
        binding.b2cChargeNum.text = chargeText
        binding.alipayChargeNum.text = chargeText
    }

    companion object {
        const val ARG_EMBEDDED_MODE = "arg_embedded_mode"
        const val ARG_EMBEDDED_RESULT_KEY = "arg_embedded_result_key"
        const val RESULT_ACTION = "result_action"
        const val RESULT_ACTION_CONTINUE_ACTIVATE = "continue_activate"
        const val RESULT_ACTION_DISMISS = "dismiss"

        /**
         * Builds the arguments for hosting this page inside a compose route, with the key under
         * which the page posts its result.
         */
        fun buildEmbeddedArgs(hostRoute: String, resultKey: String) = bundleOf(
            "arg_compose_hosted" to true,
            "arg_compose_route" to hostRoute,
            ARG_EMBEDDED_MODE to true,
            ARG_EMBEDDED_RESULT_KEY to resultKey,
        )
    }

        /**
         * Embedded only when the flag is true and the result key is non-blank.
         */
        private fun isEmbeddedMode(): Boolean {
            return arguments?.getBoolean(ARG_EMBEDDED_MODE, false) == true &&
                !arguments?.getString(ARG_EMBEDDED_RESULT_KEY).isNullOrBlank()
        }

        /**
         * Checks only for a non-blank key, not the embedded flag; it returns true after posting to
         * parentFragmentManager, and false so that callers fall through to their own navigation.
         */
        private fun dispatchEmbeddedResult(action: String): Boolean {
            val args = arguments ?: return false
            val resultKey = args.getString(ARG_EMBEDDED_RESULT_KEY).orEmpty()
            if (resultKey.isBlank()) return false

            parentFragmentManager.setFragmentResult(
                resultKey,
                bundleOf(RESULT_ACTION to action)
            )
            return true
        }

    /**
     * Leaves after a timeout: embedded hosts get a dismiss result, otherwise the top intent is
     * popped (never the last one), then the page returns to the pending source or pops back.
     */
    private fun handlePageCountDownTimeout() {
        DomainConfig.isMemberViewBack = true
        if (dispatchEmbeddedResult(RESULT_ACTION_DISMISS)) {
            return
        }
        if (viewModel.userInfo().userIntent.size > 1) {
            viewModel.popUserIntent()
            viewModel.popUserSubIntent()
        }
        if (hasPendingChargeReturn()) {
            if (!returnToPendingChargeSource(clearPendingState = true)) {
                popComposeBack()
            }
            return
        }
        popComposeBack()
    }

    /**
     * A null or empty message becomes a generic tip; the navigation runs only when the dialog's
     * callback fires.
     */
    private fun handleFailBack(errorMsg: String? = null) {
        val tip = errorMsg?.ifEmpty { "未知错误" } ?: "未知错误"
        GlobalCommonDialogController.show(tip) {
            DomainConfig.isMemberViewBack = true
            if (dispatchEmbeddedResult(RESULT_ACTION_DISMISS)) {
                return@show
            }
            if (hasPendingChargeReturn()) {
                if (!returnToPendingChargeSource(clearPendingState = true)) {
                    popComposeBack()
                }
                return@show
            }
            popComposeBack()
        }
    }

    /**
     * Turns a blank route into null, so callers need only one null check.
     */
    private fun pendingChargeReturnRoute(): String? {
        val pendingRoute = viewModel.userInfo().pendingOpenCardChargeReturnRoute
        return pendingRoute.takeIf { !it.isNullOrBlank() }
    }

    private fun hasPendingChargeReturn(): Boolean {
        return !pendingChargeReturnRoute().isNullOrBlank()
    }

    /**
     * Reads the route before clearing the pending state, because clearing would lose it; it tries
     * popComposeBack first and navigates to the saved route only when the pop fails, returning
     * whether either step moved.
     */
    private fun returnToPendingChargeSource(clearPendingState: Boolean): Boolean {
        val targetRoute = pendingChargeReturnRoute()
        if (clearPendingState) {
            viewModel.clearPendingOpenCardCharge()
        }
        if (popComposeBack()) {
            return true
        }

        if (!targetRoute.isNullOrBlank()) {
            return navigateComposeToRoute(targetRoute)
        }
        return false
    }

    /**
     * Every success path goes through here, so all success handling stays in one place.
     */
    private fun checkCertSuccess() {
        navigateAfterCertSuccess()
    }

    /**
     * Marks the session as paid before any navigation; embedded hosts get a continue result, and a
     * pending return keeps its state on success, falling back to intent routing after clearing it.
     */
    private fun navigateAfterCertSuccess() {
        viewModel.updateOpenCardSessionPaid(true)
        if (isEmbeddedMode()) {
            skipUserLeaveOnDestroy = true
            isCanceling = false
            dispatchEmbeddedResult(RESULT_ACTION_CONTINUE_ACTIVATE)
            return
        }
        if (hasPendingChargeReturn()) {
            if (returnToPendingChargeSource(clearPendingState = false)) {
                skipUserLeaveOnDestroy = true
                isCanceling = false
                return
            }
            viewModel.clearPendingOpenCardCharge()
        }
        if (isManualInput) {
            // Routes on the top intent without popping it; both input sources route the same way,
            // and X_* intents go back to the URL stored under "currentXUrl".
            when (viewModel.userInfo().userIntent.peek()) {
                UserIntent.OPEN_CARD -> {
                    navigateComposeToRoute("main_member_detail")
                    isCanceling = false
                }

                UserIntent.CREATE_MEMBER -> {
                    navigateComposeToRoute("main_member_detail")
                    isCanceling = false
                }

                UserIntent.X_CARD_CHARGE, UserIntent.X_CREATE_MEMBER, UserIntent.X_CARD_WRITE_OFF, UserIntent.X_SHOPPING -> {
                    // The value is stored as a JSON string and parsed back with Gson; when it is
                    // missing the route becomes an empty string.
                    val url = GlobalDataTempStore.getInstance()
                        .nativeGetData("currentXUrl", true)
                        ?.let { globalGson.fromJson<String>(it, object : TypeToken<String>() {}.type) }
                        ?: ""
                    popComposeToRoute(url)
                    isCanceling = false
                }

                else -> {
                    navigateComposeToRoute("main_member_detail")
                    isCanceling = false
                }
            }
        } else {
            when (viewModel.userInfo().userIntent.peek()) {
                UserIntent.OPEN_CARD -> {
                    navigateComposeToRoute("main_member_detail")
                    isCanceling = false
                }

                UserIntent.CREATE_MEMBER -> {
                    navigateComposeToRoute("main_member_detail")
                    isCanceling = false
                }

                UserIntent.X_CARD_CHARGE, UserIntent.X_CREATE_MEMBER, UserIntent.X_CARD_WRITE_OFF, UserIntent.X_SHOPPING -> {
                    val url = GlobalDataTempStore.getInstance()
                        .nativeGetData("currentXUrl", true)
                        ?.let { globalGson.fromJson<String>(it, object : TypeToken<String>() {}.type) }
                        ?: ""
                    popComposeToRoute(url)
                    isCanceling = false
                }

                else -> {
                    navigateComposeToRoute("main_member_detail")
                    isCanceling = false
                }
            }
        }
    }

    /**
     * Binds the views and user info before observing the config, because the observer writes into
     * those views.
     */
    override fun initView(view: View) {
        binding = FragmentNoCardChargePageBinding.bind(view)
        payCode.clear()
        showPageByInputSource()
        bindBaseUserInfo()
        if (!isManualInput) {
            LogUtils.i("进入支付宝人脸付款界面")
        }
        binding.cancel.setOnClickListener(this)
        // Fires each time the config is emitted, choosing the payment mode from isC2BPay and
        // noCertPaySwitch.
        viewModel.auditRealNameConfig.observe(viewLifecycleOwner) {
            if (isC2BPay) {
                ALog.i("实名配置信息: 是否开启无证:${it?.noCertSwitch}, 是否开启无证支付:${it?.noCertPaySwitch}, 无证金额:${it?.verifyFee}")
                // C2B with payment on shows the QR code from userInfo and starts polling for the
                // result.
                if (it?.noCertPaySwitch == 1) {
                    showQrCode(viewModel.userInfo().noCertPayQrCode.orEmpty())
                    LogUtils.i("开始查询付款结果")
                    queryNoCertResult()
                } else {
                    ALog.i("无证无需支付")
                    // With payment off, the CHEN_SHUO vendor still polls; any other vendor uploads
                    // a success result and hands off at once.
                    if (viewModel.currentVendor == AuditRealNameVendor.CHEN_SHUO) {
                        ALog.i("当前实名为辰朔，需要查询流程")
                        queryNoCertResult()
                    } else {
                        ALog.i("当前实名为${viewModel.currentVendor.name}，直接跳转")
                        viewModel.uploadNoCertPayResult(
                            "无证核验成功",
                            "${viewModel.currentVendor.name}无证，无需支付"
                        )
                        checkCertSuccess()
                    }
                }
                // Runs after either branch, so the C2B tip text is set even when no payment is
                // needed.
                applyC2BPayUi()
            } else {
                if (it?.noCertPaySwitch == 1) {
                    applyShowPayCodeUi()
                    // Vendors in extraQueryUserPeriodSettingVendor first send noCertActiveReq
                    // without a code, and polling starts when its LiveData emits.
                    if (viewModel.extraQueryUserPeriodSettingVendor.contains(viewModel.currentVendor)) {
                        viewModel.noCertActiveReq().observe(viewLifecycleOwner) {
                            queryNoCertResult()
                        }
                    }
                } else {
                    ALog.i("无证无需支付")
                    if (viewModel.currentVendor == AuditRealNameVendor.CHEN_SHUO) {
                        ALog.i("当前实名为辰朔，需要查询流程")
                        queryNoCertResult()
                    } else {
                        ALog.i("当前实名为${viewModel.currentVendor.name}，直接跳转")
                        viewModel.uploadNoCertPayResult(
                            "无证核验成功",
                            "${viewModel.currentVendor.name}无证，无需支付"
                        )
                        checkCertSuccess()
                    }
                }
            }
            // Every config emission updates the amount on all three layouts, whichever branch ran.
            updateChargeAmount(it?.verifyFee)
        }
    }

    /**
     * Cleared in the last 5 s of the countdown; onDestroyView sets it back to true.
     */
    private var canScan: Boolean = true
    private var noCardTimeoutDialog: NoCardTimeoutDialog? = null

    /**
     * Synchronized so that push events cannot interleave their isCanceling and payCode updates.
     */
    @Synchronized
    override fun handleEvent(data: PushModel<*>) {
        super.handleEvent(data)
        if (data.type == "dySubscribe") {
            LogUtils.i("抖音关注")
            // 如果为手动发起无证，则需要走请求，并且查询无证流程
            if (data.code == 0) {
                // Manual input waits for postActiveCardInfo to emit before the success hand-off;
                // non-manual input hands off without waiting.
                if (isManualInput) {
                    viewModel.postActiveCardInfo().observe(
                        viewLifecycleOwner,
                    ) {
                        checkCertSuccess()
                    }
                } else {
                    viewModel.postActiveCardInfo().observe(viewLifecycleOwner) {
                        // 上传无证成功
                    }
                    checkCertSuccess()
                }
            }
        }
        // Runs after the dySubscribe handling; all other events are dropped while a request is in
        // flight or in C2B mode, where payment goes through the displayed QR code.
        if (isCanceling == true || isC2BPay) {
            // 等待成功或者跳转时，所有事件监听怼进回收站
            return
        }
        if (data.type == "scan_input") {

            if (!canScan) {
                return
            }

            val payCodeString = data.data.toString()
            // Accepts exactly 18 digits, e.g. a 17-digit or alphanumeric read only shows a toast
            // asking the user to present the code again.
            if (payCodeString.length != 18 || !payCodeString.isAllNum()) {
                ToastUtils.toast("请重新展示付款码")
                return
            }
            showLoading("正在支付，请稍后")
            // The code is passed through logEncrypt before it is logged.
            LogUtils.d(
                "支付码",
                payCodeString.logEncrypt()
            )
            payCode.add(payCodeString)
            KeyboardUtils.hideSoftInput(requireActivity())

            // Set before the request, so that further scans are dropped until it fails.
            isCanceling = true

            viewModel.noCertActiveReq(payCodeString).observe(
                viewLifecycleOwner,
            ) {
                hideLoading()
                // A true first value starts polling; otherwise the second value is shown in the
                // failure dialog and a toast, and scans are accepted again.
                if (it?.first == true) {
                    // 上传无证成功
                    queryNoCertResult()
                } else {
                    val msg = it?.second ?: ""
                    handleFailBack(msg)
                    ToastUtils.toast(msg)
                    isCanceling = false
                }
            }
        }
    }

    /**
     * Starts only one collector per view, but every call sends a new status query whose result
     * comes back through viewModel.state.
     */
    private fun queryNoCertResult() {
        if (noCertStateJob == null) {
            noCertStateJob = viewLifecycleOwner.lifecycleScope.launch {
                viewModel.state.collect { state ->
                    when (state.noCertSession?.state) {
                        NoCertFlowState.ACTIVATING -> {
                            ALog.i("激活中")
                        }

                        // The voice prompt plays once per fragment instance, since onDestroyView
                        // leaves alreadySpeech unchanged.
                        NoCertFlowState.WAITING_RESULT -> {
                            if (!alreadySpeech) {
                                if (isB2CPay) {
                                    VoiceUtil.getInstance().speech("请放置付款码", "5")
                                } else {
                                    VoiceUtil.getInstance().speech("请扫描付款码", "5")
                                }

                                alreadySpeech = true
                            }
                            ALog.i("等待结果")
                        }

                        // Success is handled only here for the polled flow, so the view model's
                        // state decides when to navigate.
                        NoCertFlowState.SUCCESS -> {
                            ALog.i("无证核验成功")
                            checkCertSuccess()

                        }

                        // FAILED and NEED_RETRY are handled the same way: a generic failure
                        // dialog, and scans are accepted again.
                        NoCertFlowState.FAILED -> {
                            ALog.i("无证核验失败")
                            handleFailBack(
                                null
                            )
                            isCanceling = false
                        }

                        NoCertFlowState.TIMEOUT -> {
                            ALog.i("无证核验支付超时")
                            LogUtils.d("查询激活结果", "支付超时返回")
                            handleFailBack(null)
                        }

                        // A canceled flow keeps the page open and asks again for the payment code.
                        NoCertFlowState.CANCELED -> {
                            ALog.i("无证核验取消")
                            VoiceUtil.getInstance().speech("请放置付款码", "5")
                        }

                        null -> {
                            ALog.i("该用户不存在无证激活流程")
                        }

                        NoCertFlowState.IDLE -> {
                            ALog.i("未开始流程")
                        }
                        NoCertFlowState.NEED_RETRY -> {
                            ALog.i("无证核验失败")
                            handleFailBack(
                                null
                            )
                            isCanceling = false
                        }
                    }
                }
            }
        }
        // Runs the status query off the main thread; the collector above gets the result.
        ThreadUtils.runOnIO {
            viewModel.queryNoCertPayStatus()
        }
    }

    /**
     * Resumes the countdown from the stored deadline and tells the scan receiver to deliver data
     * again.
     */
    override fun onResume() {
        super.onResume()
        startChargeTimer()
        // 恢复扫码监听
        val model = PushModel<Any>()
        model.type = "resumeScanReceiverData"
        EventBus.getDefault().post(model)
        Config.inScan = true
    }

    /**
     * Stops the timer but keeps the deadline, so onResume continues the same 60 s window.
     */
    override fun onPause() {
        stopChargeTimer()
        super.onPause()
        val model = PushModel<Any>()
        model.type = "pauseScanReceiverData"
        EventBus.getDefault().post(model)
    }
    override fun onStop() {
        super.onStop()
        Config.inScan = false
    }

    /**
     * Clearing the deadline gives a new view a fresh 60 s, and cancelling the collector lets a new
     * view start its own.
     */
    override fun onDestroyView() {
        stopChargeTimer()
        chargeExpireAtElapsed = 0L
        canScan = true
        noCertStateJob?.cancel()
        noCertStateJob = null
        // Views are detached from the bitmaps before they are recycled, so no view draws a
        // recycled bitmap.
        binding.avator.setImageDrawable(null)
        binding.b2cAvator.setImageDrawable(null)
        binding.chargeQr.setImageDrawable(null)
        binding.alipayChargeQr.setImageDrawable(null)
        photoBitmap?.recycle()
        photoBitmap = null
        qrBitmap?.recycle()
        qrBitmap = null
        // The session ends unless a success hand-off set skipUserLeaveOnDestroy.
        if (!skipUserLeaveOnDestroy) {
            viewModel.userLeave()
        }
        super.onDestroyView()
    }


    /**
     * Cancel asks for confirmation, then ends the session and exits through the embedded result,
     * the pending return, or the manual open-card route or main screen.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        when (v?.id) {
            R.id.cancel -> {
                GlobalFeatureDialogController.showConfirm(
                    message = "如果返回，本次激活将会被取消!",
                    onConfirm = {
                        viewModel.userLeave()

                        DomainConfig.isMemberViewBack = true
                        if (dispatchEmbeddedResult(RESULT_ACTION_DISMISS)) {
                            return@showConfirm
                        }
                        if (hasPendingChargeReturn()) {
                            if (!returnToPendingChargeSource(clearPendingState = true)) {
                                if (isManualInput) {
                                    backToManualOpenCard()
                                } else {
                                    toMain()
                                }
                            }
                        } else if (isManualInput) {
                            backToManualOpenCard()
                        } else {
                            toMain()
                        }
                    },
                )
            }
        }
    }

}
