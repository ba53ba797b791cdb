/*
 * Drives a face-verification sign-in through the Alipay face service, then routes the user to the
 * page that matches the intent on top of the user's intent stack. A button press takes the action
 * lock and calls startAlipayFaceCheck. Its success callback stores the two codes and queues
 * checkAndJump, which fetches identity and avatar. dataCheck then validates them, onConfirmClick
 * loads member data, and faceJump and detectedSuccess pick the route. The stages share
 * pendingCheck, isChecking, isStartFacing, retryAttempts and the _isDataGetting flow, and
 * onResume, the isDataGetting collector and the isOnPause observer re-enter the chain when the
 * page returns to the foreground. Every terminal path calls finishAction, which releases the lock
 * and re-enables the buttons.
 */
package com.miterix.selfopencard.features.open_card_with_face

import android.os.SystemClock
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.blankj.utilcode.util.ThreadUtils
import com.king.keyboard.setVisible
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.miterix.domain.audit.realname.utils.isAdult
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.OperationModel
import com.miterix.domain.entity.UserModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.domain.utils.getDealIdCard
import com.miterix.domain.utils.getDealName
import com.miterix.domain.xiongsy.XiongShiYeApiUrils
import com.miterix.feature.nocert.NoCertViewModel
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.flow.main.MainRoutes
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentOpenCardWithFaceBinding
import com.miterix.selfopencard.features.open_card_manual.ClearDialog
import com.miterix.selfopencard.features.open_card_manual.NoCardNoSuccessDialog
import com.miterix.shared.utils.ImageUtils
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.components.ProtocolDialog
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.encrypt.xButlerEncrypt
import com.miterix.ui_base.utils.encrypt.xiongSYEncrypt
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import java.util.Date
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

/**
 * All click listeners are wired to this fragment, so every button press arrives in onClick; state
 * lives in plain fields reset by initView and startAlipayFaceCheck.
 */
@AndroidEntryPoint
class OpenCardWithFaceFragment : HiltBaseFragment(), View.OnClickListener {
    override fun getLayoutId(): Int = R.layout.fragment_open_card_with_face
    /**
     * lateinit and assigned in initView; setActionButtonsEnabled tests isInitialized because async
     * callbacks can arrive when no view is bound.
     */
    private lateinit var binding: FragmentOpenCardWithFaceBinding

    // ===== ui state =====
    private val clickDebounceMs = 800L
    /**
     * Shared by every button, so one 800 ms window covers them all; e.g. an accepted click at
     * 10,000 ms makes a click at 10,500 ignored and one at 10,900 accepted.
     */
    private var lastClickTime = 0L
    /**
     * Set only by beginAction and cleared only by finishAction, so every path that ends a started
     * action must reach finishAction or the action buttons stay locked.
     */
    private var clickLocked = false

    /**
     * Companion members are shared by all instances of this fragment, so noSuccessMsg outlives a
     * single view and is cleared in initView, onResume and onConfirmClick.
     */
    companion object Retry {
        /**
         * Holds a failure message produced while the fragment was not resumed; onResume shows it
         * in a NoCardNoSuccessDialog and then empties it.
         */
        var noSuccessMsg = ""
        private const val TAG = "OpenCardWithFaceFragment"
        /**
         * failOrRetry allows five retries after the first checkAndJump, so one success callback
         * (which resets retryAttempts) can run checkAndJump up to six times.
         */
        private const val MAX_RETRY = 5
        /**
         * Default delay for scheduleCheck, used both for the first check after the face callback
         * and for each retry.
         */
        private const val RETRY_DELAY_MS = 600L
    }

    private val viewModel: NoCertViewModel by viewModels()
    /**
     * Filled from the fetched user info in checkAndJump and read by dataCheck; an empty value
     * makes dataCheck fail.
     */
    private var idCardData: String = ""
    private var nameData: String = ""
    /**
     * Base64 face image, watermarked when configured, passed to setIdCardInfo; an empty value
     * after processing triggers another retry.
     */
    private var avatar: String = ""
    /**
     * authCode and ftoken are set only by the Alipay success callback and cleared at start;
     * checkAndJump refuses to fetch while either is empty.
     */
    private var authCode: String = ""
    private var ftoken: String = ""
    /**
     * True while this fragment believes it has shown the loading indicator, so the paths that call
     * showLoading or hideLoading check it first.
     */
    private var isShowLoadingAndCheck = false
    private var isActivityBack = false
    /**
     * Set once identity and avatar are stored; agree_continue then goes straight to onConfirmClick
     * instead of repeating the face capture.
     */
    private var isDataInfoGet = false
    /**
     * True from startAlipayFaceCheck until onFailed or until onConfirmClick routes a result;
     * tryCheckAndJumpIfReady and onResume do nothing without it.
     */
    private var isStartFacing = false
    /**
     * Set when identity arrived while the page was paused; the isOnPause observer consumes it when
     * the page resumes.
     */
    private var pendingCheckOnResume = false
    /**
     * Reset after each stage so the ALog timing lines report the duration of that stage only.
     */
    private var startTime = 0L

    /**
     * True while the Alipay capture is outstanding; each time it drops to false the collector in
     * initView calls tryCheckAndJumpIfReady.
     */
    private val _isDataGetting = MutableStateFlow(false)
    val isDataGetting: StateFlow<Boolean> = _isDataGetting.asStateFlow()

    // ===== 防抖问题 =====
    @Volatile
    private var pendingCheck = false
    /**
     * Re-entry guard for checkAndJump, set at its start and cleared by failOrRetry, by a
     * successful avatar fetch, by onConfirmClick, onStop and both start and failure of a capture.
     */
    @Volatile
    private var isChecking = false

    /**
     * Counts retries for the current success callback; reset to zero by startAlipayFaceCheck and
     * by each success or failure callback.
     */
    private var retryAttempts = 0
    /**
     * The single queued check; scheduleCheck replaces it and onDestroyView removes it, so at most
     * one queued check exists at a time.
     */
    private var pendingCheckRunnable: Runnable? = null

    /**
     * Resets per-visit state, wires the buttons, picks the visible layout from the intent on top
     * of the stack, and starts the observers that resume a pending check.
     */
    override fun initView(view: View) {
        binding = FragmentOpenCardWithFaceBinding.bind(view)

        Config.input = true
        Config.openEnter = true

        LogUtils.i("操作类型," + viewModel.userInfo().userIntent)
        LogUtils.i("进入支付宝人脸启动界面,重置参数")

        // reset
        authCode = ""
        // noSuccessMsg is companion-wide, so clearing it here drops a message left by an earlier
        // instance before this view can show it.
        ftoken = ""
        noSuccessMsg = ""

        // 设置点击事件
        binding.openCardWithTimeAlipay.setOnClickListener(this)
        binding.openCardNormalAlipay.setOnClickListener(this)
        binding.openMemberNewAlipay.setOnClickListener(this)
        binding.cancelAlipay.setOnClickListener(this)
        binding.protocol.setOnClickListener(this)
        binding.disagree.setOnClickListener(this)
        binding.agreeContinue.setOnClickListener(this)

        // 根据isOpenDs配置 设置提示语
        if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs != "-1") {
            // The text differs only by whether isOpenDs is "-1"; a null config chain compares
            // unequal to "-1" and takes this branch.
            binding.openCardTips.text = "如携带身份证等有效证件，可到机器首页或收银台开户"
        } else {
            binding.openCardTips.text = "如携带身份证等有效证件，可到机器首页或收银台免费开户"
        }

        // 是否显示手续费说明
        viewModel.auditRealNameConfig.observe(viewLifecycleOwner) {
            // The fee row is visible only when isOpenDs is "-1" and verifyFee is not 0.0; a null
            // config gives a null verifyFee, which is not 0.0, so the row then shows too.
            binding.feeLayout.setVisible(
                MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs == "-1"
                        && it?.verifyFee != 0.0
            )
            binding.fee.text =
                "刷脸认证为有偿服务: \n次费:${it?.verifyFee}元/次;充值、结账不收费"
        }

        binding.alipayLayout.visibility = View.VISIBLE

        when {
            // OPEN_CARD shows the normal and with-time buttons and hides the member button;
            // CREATE_MEMBER shows only the member button.
            listOf(UserIntent.OPEN_CARD, UserIntent.CREATE_MEMBER).contains(viewModel.userInfo().userIntent.peek()) -> {
                ALog.i("刷脸开卡/新办会员,意图:${viewModel.userInfo().userIntent.peek()}")
                binding.openCardLayout.setVisible(true)
                binding.chargeBillLayout.setVisible(false)
                binding.openMemberNewAlipay.setVisible(viewModel.userInfo().userIntent.peek() != UserIntent.OPEN_CARD)
                binding.openCardNormalAlipay.setVisible(viewModel.userInfo().userIntent.peek() == UserIntent.OPEN_CARD)
                binding.openCardWithTimeAlipay.setVisible(viewModel.userInfo().userIntent.peek() == UserIntent.OPEN_CARD)
                // The with-time button is hidden when OperationModel has no data or the first
                // store config's flag is "-1"; the short-circuit means storeConfList must be
                // non-null and non-empty only when OperationModel has data.
                if (OperationModel.hasData().not() || MainDataModel.mainData.storeConfList!![0].isShowOpenCardWithTime == "-1") {
                    binding.openCardWithTimeAlipay.visibility = View.GONE
                } else {
                    binding.openCardWithTimeAlipay.setVisible(viewModel.userInfo().userIntent.peek() == UserIntent.OPEN_CARD)
                }
            }

            listOf(UserIntent.CHARGE, UserIntent.BILL).contains(viewModel.userInfo().userIntent.peek()) -> {
                ALog.i("刷脸充值或结账")
                binding.openCardLayout.setVisible(false)
                binding.chargeBillLayout.setVisible(true)
            }

            else -> {
                // Any other intent, such as the third-party and password intents, uses the same
                // charge/bill layout with the continue button.
                binding.openCardLayout.setVisible(false)
                binding.chargeBillLayout.setVisible(true)
            }
        }
        // Buttons start enabled; startAlipayFaceCheck disables them and finishAction re-enables
        // them.
        setActionButtonsEnabled(true)
        viewModel.uploadScreenTimes("faceDetect")

        // 初始化ui状态监听
        viewLifecycleOwner.lifecycleScope.launch {
            // repeatOnLifecycle restarts collection each time the view reaches STARTED, and a
            // StateFlow emits its current value on collect, so returning to the foreground with
            // capture finished triggers a readiness check.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                isDataGetting.collect { dataGetting ->
                    if (!dataGetting) tryCheckAndJumpIfReady()
                }
            }
        }
        // 初始化监听后台
        isOnPause.observe(viewLifecycleOwner) {
            // Acts only when checkAndJump deferred a result because the page was paused; the flag
            // is cleared first so a later resume cannot run the same check twice.
            if (it.not() && pendingCheckOnResume) {
                pendingCheckOnResume = false
                LogUtils.i("监听状态返回，检查数据")
                if (dataCheck()) {
                    onConfirmClick()
                } else {
                    finishAction("dataCheck false after pause resume")
                }
            }
        }
    }


    // 统一防连点
    private fun isFastClick(): Boolean {
        // elapsedRealtime is monotonic, so wall-clock changes cannot shift the window; ignored
        // clicks do not move lastClickTime, e.g. clicks at 0, 500 and 1,000 ms give accepted,
        // ignored, accepted.
        val now = SystemClock.elapsedRealtime()
        if (now - lastClickTime < clickDebounceMs) {
            LogUtils.i(TAG, "ignore fast click")
            return true
        }
        lastClickTime = now
        return false
    }

    // 动作锁
    private fun beginAction(action: String): Boolean {
        // Debounce runs before the lock test, so a click rejected by the lock still restarts the
        // debounce window; a true result means the caller now owns the lock and must later call
        // finishAction.
        if (isFastClick()) return false
        if (clickLocked) {
            LogUtils.i(TAG, "ignore click because action locked: $action")
            return false
        }
        clickLocked = true
        LogUtils.i(TAG, "begin action: $action")
        return true
    }

    // 解锁并恢复按钮
    private fun finishAction(action: String) {
        // Safe to call more than once; several paths unlock here and again when their error dialog
        // is dismissed.
        clickLocked = false
        setActionButtonsEnabled(true)
        LogUtils.i(TAG, "finish action: $action")
    }

    /**
     * Only the four action buttons are toggled; cancel, disagree and protocol stay usable while an
     * action is locked.
     */
    private fun setActionButtonsEnabled(enabled: Boolean) {
        if (!::binding.isInitialized || !isFragmentAlive()) {
            LogUtils.i(TAG, "skip setActionButtonsEnabled after view destroyed, enabled=$enabled")
            return
        }
        binding.openCardNormalAlipay.isEnabled = enabled
        binding.openCardWithTimeAlipay.isEnabled = enabled
        binding.openMemberNewAlipay.isEnabled = enabled
        binding.agreeContinue.isEnabled = enabled
    }

    override fun onDestroyView() {
        // Removes the queued check before the view goes away, so checkAndJump cannot run against a
        // destroyed view.
        pendingCheckRunnable?.let { ThreadUtils.getMainHandler().removeCallbacks(it) }
        pendingCheckRunnable = null
        super.onDestroyView()
    }

    /**
     * Shows any saved failure message, restores the global input flags, and re-arms the check when
     * a face capture was started before the page left the foreground.
     */
    override fun onResume() {
        super.onResume()
        if (isActivityBack) {
            toMain()
            return
        } else {
            // A message saved while not resumed is shown now; on dismiss the lock is released and
            // the page pops back only when the intent is not OPEN_CARD and wzMode is non-null
            // without "face" (a null wzMode gives null, not false, so no pop).
            if (noSuccessMsg.isNotEmpty()) {
                val noCardNoSuccessDialog = NoCardNoSuccessDialog()
                noCardNoSuccessDialog.show(
                    childFragmentManager,
                    "nocardnosuccess",
                    {
                        noCardNoSuccessDialog.dismiss()
                        finishAction("resume noSuccess dialog")
                        if (viewModel.userInfo()
                                .userIntent.peek() != UserIntent.OPEN_CARD && MainDataModel.mainData.machineConfModel?.accountSafeSet?.wzMode?.contains(
                                "face"
                            ) == false
                        ) {
                            popComposeBack()
                        }
                    },
                    noSuccessMsg
                )
                // Cleared right after showing so the next resume does not show the same message
                // again.
                noSuccessMsg = ""
            }

            // These global flags are set here and in initView and cleared in onStop, so they are
            // true only while this page is in the foreground.
            Config.input = true
            Config.openEnter = true
            Config.inScan = false

            // The indicator is hidden but the flag stays true, so on this resume the next block
            // takes its else branch instead of showing loading again.
            if (isShowLoadingAndCheck) {
                LogUtils.i("二次显示弹窗")
                hideLoading()
            }

            // First resume after a capture started: show loading and, if the capture already
            // reported back, try the check now; otherwise the collector will try when
            // isDataGetting turns false.
            if (isStartFacing && !isShowLoadingAndCheck) {
                isShowLoadingAndCheck = true
                showLoading()
                LogUtils.i("启动弹窗开始检测数据并且跳转")
                if (isDataGetting.value.not()) {
                    tryCheckAndJumpIfReady()
                }
            } else {
                // With no capture in progress, a non-OPEN_CARD intent whose
                // DomainConfig.isMemberViewBack is set leaves this page on resume.
                if (viewModel.userInfo()
                        .userIntent.peek() != UserIntent.OPEN_CARD && DomainConfig.isMemberViewBack
                ) {
                    LogUtils.i("不是开卡类型,从后续页面返回，直接返回上一层")
                    popComposeBack()
                }
            }

            // Two extra attempts, right after this frame and 150 ms later, cover state that
            // settles just after resume; both pass through tryCheckAndJumpIfReady, and
            // scheduleCheck keeps only the latest queued run.
            if (isStartFacing) {
                if (!isShowLoadingAndCheck) {
                    isShowLoadingAndCheck = true
                    showLoading()
                }
                ThreadUtils.getMainHandler().post { tryCheckAndJumpIfReady() }
                ThreadUtils.getMainHandler().postDelayed({ tryCheckAndJumpIfReady() }, 150)
            }
        }
    }

    /**
     * 条件都满足时调度 checkAndJump()：
     * - 条件：isAdded && isResumed && isStartFacing && pendingCheck && !isDataGetting
     */
    fun tryCheckAndJumpIfReady() {
        // 仅在 Resumed、已开始刷脸、处于等待检查态且未在获取中时才调度
        if (!isAdded || !isResumed) return
        // pendingCheck is set by the Alipay success callback or when the fetched avatar is empty, and cleared once data is fetched
        // or retries run out. This stops re-checks after a result.
        if (!isStartFacing) return
        // pendingCheck is a volatile flag meaning a check is due; it is cleared by a successful
        // fetch, by onConfirmClick, by exhausted retries and by capture failure.
        if (!pendingCheck) return
        // A capture still in flight means the codes are not ready; the isDataGetting collector
        // calls back here once it turns false.
        if (isDataGetting.value) return
        scheduleCheck()
    }

    // 集中管理防抖/重试
    private fun scheduleCheck(delay: Long = RETRY_DELAY_MS) {
        // 确保显示加载中
        if (!isShowLoadingAndCheck) {
            isShowLoadingAndCheck = true
            showLoading()
        }
        // Each call cancels the previous queued run and posts a new one, so bursts collapse into
        // one run delay ms after the last call; e.g. calls at 0 and 150 ms give a single run at
        // 750 ms.
        pendingCheckRunnable?.let { ThreadUtils.getMainHandler().removeCallbacks(it) }

        // pendingCheck is re-read when the runnable fires, because onConfirmClick, a success or
        // exhausted retries may have cleared it during the delay.
        val r = Runnable {
            // 运行前再判一次，避免状态已变化
            if (!pendingCheck) return@Runnable
            checkAndJump()
        }
        pendingCheckRunnable = r
        ThreadUtils.getMainHandler().postDelayed(r, delay)
    }

    // 具体动作抽出来，方便重试调用
    private fun checkAndJump() {
        // isChecking is set before any async work, so a second scheduled run arriving while a
        // fetch is in flight returns at once.
        if (isChecking) return
        isChecking = true
        if (!isShowLoadingAndCheck) {
            isShowLoadingAndCheck = true
            showLoading()
        }

        // Empty codes count as a failed attempt and go through the same retry budget as a failed
        // fetch.
        if (authCode.isEmpty() || ftoken.isEmpty()) {
            failOrRetry("authCode和ftoken获取失败")
            return
        }
        // Each call observes a new result bound to the view lifecycle; the delivered value carries
        // userInfo and avatar, checked in that order.
        viewModel.getUserInfoAndAvatar(authCode, ftoken).observe(viewLifecycleOwner) {
            ALog.i("消耗时间=====>获取支付宝信息:${System.currentTimeMillis() - startTime}ms")

            // A missing userInfo consumes one retry; failOrRetry clears isChecking so the next
            // scheduled run can enter.
            if (it.userInfo == null) {
                failOrRetry("人脸信息获取失败"); return@observe
            }
            idCardData = it.userInfo?.cert_no ?: ""
            nameData = it.userInfo?.user_name ?: ""
            // The "族" suffix is stripped from the nation name, e.g. "汉族" becomes "汉".
            val nation = (it.userInfo?.user_nation ?: "").replace("族", "")
            startTime = System.currentTimeMillis()
            // idCardData and nameData are already overwritten at this point, so a retry after a
            // missing avatar starts from the new values.
            if (it.avatar == null) {
                failOrRetry("人脸照片获取失败"); return@observe
            }

            // The fetch is accepted here: clearing pendingCheck makes any queued runnable return
            // without calling checkAndJump again.
            pendingCheck = false
            isChecking = false
            val isOpenWatermark =
                MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWatermarkOn
            var authimg64 = it.avatar?.authimg_base_64 ?: ""
            // An empty base64 field falls back to encoding an image file from local storage.
            if (authimg64.isEmpty()) {
                authimg64 = ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
            }
            // Watermarking happens only when isWatermarkOn equals "0", using the cert mode's
            // watermark text or an empty string.
            avatar = if (isOpenWatermark == "0") {
                ImageUtils.addWatermarkToBase64(
                    authimg64, viewModel.userInfo().openCardCertMode?.watermarkText ?: ""
                )
            } else {
                authimg64
            }
            // The same image string is passed for both image arguments, and the certificate type
            // is fixed to the ID-card code.
            viewModel.setIdCardInfo(idCardData, nameData, nation, avatar, avatar)
            viewModel.updateCertType(IdType.ID_CARD.code)
            isDataInfoGet = true

            // Posting defers the decision to after this callback, so it reads the current
            // isOnPause value rather than one taken during delivery.
            ThreadUtils.getMainHandler().post {
                // 开始检查用户信息
                LogUtils.i("人脸信息不为空")
                // When resumed, validation runs at once; when paused, only pendingCheckOnResume is
                // set and the isOnPause observer in initView resumes the flow.
                if (avatar.isNotEmpty() && isOnPause.value == false) {
                    LogUtils.i("人脸信息不为空并且不在暂停状态,检查数据")
                    if (dataCheck()) {
                        onConfirmClick()
                    } else {
                        finishAction("dataCheck false after face info")
                    }
                } else if (avatar.isNotEmpty() && isOnPause.value == true) {
                    LogUtils.i("人脸信息不为空并且在暂停状态,添加监听")
                    pendingCheckOnResume = true
                } else {
                    // An empty avatar after processing re-arms pendingCheck, so the retry
                    // scheduled by failOrRetry is not dropped by the runnable's guard.
                    pendingCheck = true
                    failOrRetry("人脸信息获取失败")
                }
            }
        }
    }

    /**
     * Retries while budget remains; otherwise stops the check loop, hides loading, unlocks, and
     * shows the reason in an error dialog.
     */
    private fun failOrRetry(reason: String) {
        isChecking = false
        if (retryAttempts < MAX_RETRY) {            // 最多 5 次
            retryAttempts++
            LogUtils.i("checkAndJump 第${retryAttempts}次重试：$reason")
            scheduleCheck()                 // 600ms 后再试
        } else {
            // Clearing pendingCheck first stops any retry that tryCheckAndJumpIfReady or onResume
            // could still schedule.
            pendingCheck = false
            hideLoading()
            isShowLoadingAndCheck = false
            finishAction("failOrRetry end")
            showCommonErrorDialog(reason) {
                finishAction("failOrRetry dialog")
                commonErrorDialog?.dismiss()
            }
        }
    }

    override fun onStop() {
        // pendingCheck and any queued runnable are left in place, so a check that was due before
        // stopping can be picked up again by onResume or the collector.
        super.onStop()
        // 设置不接受input
        Config.input = false
        Config.openEnter = false
        // isChecking is cleared so that a fetch interrupted by stopping does not block the next
        // checkAndJump after returning.
        isChecking = false
        if (isShowLoadingAndCheck) {
            hideLoading()
            isShowLoadingAndCheck = false
        }
    }

    // 点击事件监听
    override fun onClick(v: View?) {
        super.onClick(v)

        Config.inScan = false
        when (v?.id) {
            // 支付宝取消
            R.id.cancel, R.id.cancel_alipay, R.id.disagree -> {
                // Cancel paths are only debounced, not locked, so they work while an action holds
                // the lock; they show the clear dialog and leave the page.
                if (isFastClick()) return
                KeyboardUtils.hideSoftInput(binding.infoLayout)
                val clearDialog = ClearDialog()
                clearDialog.show(childFragmentManager, "openCardWithFaceFragment")
                popComposeBack()
            }
            // 普通开卡
            R.id.open_card_normal_alipay -> {
                // Open-card buttons replace the top intent with OPEN_CARD and push a sub-intent
                // naming the chosen variant before starting face capture.
                if (!beginAction("open_card_normal_alipay")) return
                updateCurrentIntent(UserIntent.OPEN_CARD)
                viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
                startAlipayFaceCheck()
            }
            // 会员开卡
            R.id.open_card_with_time_alipay -> {
                if (!beginAction("open_card_with_time_alipay")) return
                updateCurrentIntent(UserIntent.OPEN_CARD)
                viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_WITH_TIME)
                startAlipayFaceCheck()
            }
            // 新办会员
            R.id.open_member_new_alipay -> {
                // New-member capture replaces the top intent with CREATE_MEMBER and pushes no
                // sub-intent.
                if (!beginAction("open_member_new_alipay")) return
                updateCurrentIntent(UserIntent.CREATE_MEMBER)
                startAlipayFaceCheck()
            }
            // 查看协议
            R.id.protocol -> {
                if (isFastClick()) return
                ProtocolDialog.show(
                    childFragmentManager, ProtocolDialog::class.java.name
                )
            }
            // 继续实名
            R.id.agree_continue -> {
                // Reuses identity already stored by an earlier capture when isDataInfoGet is set;
                // otherwise starts a new face capture.
                if (!beginAction("agree_continue")) return
                LogUtils.i("不是开卡类型,准备继续当前实名流程")
                if (isDataInfoGet) {
                    onConfirmClick()
                } else {
                    startAlipayFaceCheck()
                }
            }
        }
    }

    /**
     * Replaces the top of the intent stack instead of stacking on it, so its depth is unchanged;
     * an empty stack just receives the new intent.
     */
    private fun updateCurrentIntent(intent: UserIntent) {
        if (viewModel.userInfo().userIntent.isNotEmpty()) {
            viewModel.userInfo().userIntent.pop()
        }
        viewModel.userInfo().userIntent.push(intent)
    }

    /**
     * Resets every per-attempt flag and both codes before calling the SDK, so values left by an
     * earlier attempt cannot trigger a check for this one.
     */
    private fun startAlipayFaceCheck() {
        startTime = System.currentTimeMillis()
        LogUtils.i("开始调用支付宝扫脸服务")
        _isDataGetting.value = true
        isStartFacing = true
        isShowLoadingAndCheck = false
        pendingCheck = false
        isChecking = false
        retryAttempts = 0
        authCode = ""
        ftoken = ""
        setActionButtonsEnabled(false)
        // On success with a live fragment, the codes are stored, isDataGetting drops to false,
        // pendingCheck is armed and the retry count reset before a check is scheduled; a dead
        // fragment only unlocks and shows an error.
        AlipayFaceUtils.startAlipayFace(onSuccessCodes = { auth, token ->
            if (!isFragmentAlive()) {
                ALog.i("支付宝回调返回时页面已关闭，忽略 success 回调")
                finishAction("fragment dead on successCodes")
                showCommonErrorDialog("识别失败，请重新识别")
                return@startAlipayFace
            }
            ALog.i("消耗时间=====>支付宝返回信息:${System.currentTimeMillis() - startTime}ms")
            startTime = System.currentTimeMillis()
            authCode = auth
            ftoken = token
            _isDataGetting.value = false
            pendingCheck = true
            retryAttempts = 0
            scheduleCheck()  // 600ms 后再尝试 checkAndJump()
        }, onFailed = {
            _isDataGetting.value = false
            pendingCheck = false
            isChecking = false
            retryAttempts = 0
            isStartFacing = false
            if (isShowLoadingAndCheck) {
                // On failure isStartFacing is cleared first, so the collector's reaction to
                // isDataGetting turning false stops in tryCheckAndJumpIfReady.
                hideLoading()
                isShowLoadingAndCheck = false
            }
            if (!isResumed) noSuccessMsg = it
            finishAction("startAlipayFaceCheck failed")
            if (isResumed) {
                // When resumed, the error is shown now; when not resumed, the message was saved to
                // noSuccessMsg above for onResume to show.
                ThreadUtils.getMainHandler().post {
                    showCommonErrorDialog(it) {
                        if (isShowLoadingAndCheck) {
                            hideLoading()
                            isShowLoadingAndCheck = false
                        }
                        finishAction("startAlipayFaceCheck failed dialog")
                        commonErrorDialog?.dismiss()
                    }
                }
            }

        })
    }

    /**
     * Checks run in order name, ID presence, ID format, then age; each failure shows a toast or
     * dialog and returns false, and only a record passing all of them returns true.
     */
    private fun dataCheck(): Boolean {
        LogUtils.i("开始检查数据")
        try {
            KeyboardUtils.hideSoftInput(binding.infoLayout)
        } catch (e: Exception) {
            LogUtils.i("隐藏软键盘失败")
        }

        val clearDialog = ClearDialog()
        clearDialog.show(childFragmentManager, "openCardWithFaceFragment")
        if (nameData.isEmpty()) {
            ToastUtils.toast("请输入姓名")
            LogUtils.i("请输入姓名")
            return false
        }
        if (idCardData.isEmpty()) {
            ToastUtils.toast("请输入身份证")
            LogUtils.i("请输入身份证")
            return false
        }
        if (RegexUtils.isIDCard18(idCardData).not()) {
            // The 18-digit format rule rejects only when isCheckIdCardValid is "0"; any other
            // value lets a malformed ID continue.
            if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isCheckIdCardValid == "0") {
                ToastUtils.toast("请输入正确的身份证")
                LogUtils.i("请输入正确的身份证")
                return false
            }
        }
        val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
        // Characters 7–14 of an 18-digit ID are the birth date, e.g. "19900101". The value must
        // have at least 14 characters, and those 8 must parse as yyyyMMdd; otherwise the date is
        // null (only when isCheckIdCardValid lets a malformed ID through) and the age check is skipped.
        val date: Date? = try {
            simpleDateFormat.parse(idCardData.substring(6, 14).replace(" ", ""))
        } catch (e: Exception) {
            null
        }
        // The logged values go through getDealIdCard and getDealName after spaces are removed, not
        // the raw strings.
        LogUtils.i(
            "刷脸开卡", idCardData.replace(" ", "").getDealIdCard()
        )
        LogUtils.i(
            "刷脸开卡", nameData.replace(" ", "").getDealName()
        )
        val canJuveniles = MainDataModel.mainData.machineConfModel?.accountSafeSet?.canJuveniles
        LogUtils.i("刷脸开卡", "是否开启未成年人上网:$canJuveniles")
        LogUtils.i("刷脸开卡", "是否成年:${date?.isAdult()}")
        // Blocks only when canJuveniles is "-1", the birth date parsed, and isAdult is false; an
        // unparsed date skips the age rule.
        if ("-1" == canJuveniles && date != null && date.isAdult().not()) {
            showCommonErrorDialog("当前身份证用户未成年,请校对时间和身份证") {
                finishAction("minor dialog")
                toMain()
                hideLoading()
            }
            return false
        }
        return true
    }

    /**
     * Clearing pendingCheck and isChecking stops the check loop, because from here the flow
     * continues through getUserData instead of checkAndJump.
     */
    private fun onConfirmClick() {
        pendingCheck = false
        isChecking = false
        showLoading("正在获取数据")
        noSuccessMsg = ""
        viewModel.getUserData().observe(viewLifecycleOwner) {
            ALog.i("消耗时间=====>获取用户数据:${System.currentTimeMillis() - startTime}ms")
            startTime = System.currentTimeMillis()
            when {
                // 获取数据失败
                it == null && viewModel.thirdAuditVendor.contains(viewModel.currentVendor).not() -> {
                    // A null result fails only when the current vendor is not a third-party audit
                    // vendor; for those vendors a null result continues into the else branch with
                    // a null model.
                    finishAction("getUserData null")
                    showTollSystemDisConnect()
                }

                else -> {
                    // 获取数据成功
                    LogUtils.d(
                        "会员信息",
                        it.toString().logEncrypt()
                    )
                    // For CREATE_MEMBER, a null model counts as a member through the true default,
                    // so it also gets the already-member dialog and the flow stops.
                    if (viewModel.userInfo().userIntent.peek() == UserIntent.CREATE_MEMBER && (it?.isMember ?: true)) {
                        showCommonErrorDialog("您已经是会员") {
                            finishAction("already member")
                            commonErrorDialog?.dismiss()
                        }
                        LogUtils.i("您已经是会员")
                        return@observe
                    }
                    // 根据 it 和 userIntent 跳转
                    faceJump(it)
                    // Cleared after routing so later resumes of this page do not re-run the check
                    // chain.
                    isStartFacing = false
                }
            }
        }
    }

    /**
     * Routes via detectedSuccess, first requesting a no-cert QR code when noCardPayWay is "c2b"
     * and the current vendor is not limited to B2C.
     */
    private fun faceJump(userModel: UserModel?) {
        val idMask: String? = viewModel.userInfo().idCardPlain?.takeLast(4)
        val isMember = viewModel.userInfo().isMember
        val memberInfo = viewModel.userInfo().memberInfo
        LogUtils.i("用户信息:身份证后四位$idMask,是否会员:${isMember},会员等级:${memberInfo?.memberLevel}")

        if (MainDataModel.mainData.noCardPayWay == "c2b" && !viewModel.onlySupportB2CVendor.contains(
                viewModel.currentVendor
            )
        ) {
            // 无证支付启动二维码
            viewModel.noCertActiveReq().observe(viewLifecycleOwner) {
                // The pair's first value marks success and its second carries the QR content or
                // the error text.
                ALog.i("消耗时间=====>获取二维码数据:${System.currentTimeMillis() - startTime}ms")
                startTime = System.currentTimeMillis()
                if (it.first) {
                    viewModel.updateNoCertPayQrCode(it.second ?: "")
                    detectedSuccess(userModel)
                } else {
                    // On failure the message is kept for onResume only when the page is not
                    // resumed; loading is hidden and the lock released either way.
                    if (!isResumed) noSuccessMsg = it.second ?: ""
                    hideLoading()
                    finishAction("faceJump noCertActiveReq false")
                    ToastUtils.toast(it.second ?: "")
                }
            }
        } else {
            detectedSuccess(userModel)
        }
    }

    private fun detectedSuccess(userModel: UserModel?) {
        // Loading is hidden before branching, so every branch below only needs to unlock or
        // navigate.
        hideLoading()
        when (viewModel.userInfo().userIntent.peek()) {
            // 开卡根据当前人脸判断是否会员
            UserIntent.OPEN_CARD -> {
                // The temporary-card block applies only when isMember is exactly false and the
                // first store config's userAccount is "-1"; that entry and field must be present
                // because of the non-null assertions.
                if (userModel?.isMember == false) {
                    if (MainDataModel.mainData.storeConfList!![0].userAccount!! == "-1") {
                        showCommonErrorDialog("临时卡暂不支持此功能") {
                            finishAction("temp card not support")
                            commonErrorDialog?.dismiss()
                        }
                        return
                    }
                }
                // canActive() != false treats a null model as activatable, so a missing model goes
                // to the open-card charge route.
                if (userModel?.canActive() != false) {
                    finishAction("navigate open card charge")
                    navigateComposeToRoute("main_open_card_charge")
                } else {
                    finishAction("already open card dialog")
                    ToastUtils.toast("您已开卡，无需重复开卡")
                    navigateComposeToRoute("main_member_detail")
                }
            }
            UserIntent.CREATE_MEMBER -> {
                // A model reporting canActive() as false gets a dialog and no navigation; null or
                // true continues to the route choice.
                if (userModel?.canActive() == false) {
                    finishAction("need down machine before member")
                    val noCardNoSuccessDialog = NoCardNoSuccessDialog()
                    noCardNoSuccessDialog.show(
                        childFragmentManager,
                        "NoCardNoSuccessDialog",
                        msg = "请先下机再新办会员"
                    )
                } else {
                    // isTollShowConfirm equal to "-1" goes to member detail; otherwise
                    // createMemberNeedPay equal to "-1" also does, and any other value goes to the
                    // charge route.
                    if (MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm == "-1") {
                        finishAction("navigate member detail")
                        navigateComposeToRoute("main_member_detail")
                    } else {
                        if (MainDataModel.mainData.storeConfList?.get(0)?.createMemberNeedPay == "-1") {
                            finishAction("navigate member detail")
                            navigateComposeToRoute("main_member_detail")
                        } else {
                            finishAction("navigate open card charge")
                            navigateComposeToRoute("main_open_card_charge")
                        }
                    }
                }
            }
            // 结账、充值、修改密码、转换计费模式
            UserIntent.CHARGE, UserIntent.BILL, UserIntent.CHANGE_PASSWORD, UserIntent.TRANSFER_FEE_MODE -> {
                // These intents need only the member detail page, with no extra check.
                finishAction("navigate member detail common")
                navigateComposeToRoute("main_member_detail")
            }
            // 第三方结账
            UserIntent.X_CARD_WRITE_OFF -> {
                // When thirdPayment is "8", the params include card_type (defaulting to the
                // ID-card code) and are appended to the constant base via xiongSYEncrypt;
                // otherwise the params without card_type go through xButlerEncrypt into the
                // envInfo query.
                var packageUrl = ""
                if ("8" == MainDataModel.mainData.thirdPayment) {
                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code,

                        )

                    packageUrl =
                        XiongShiYeApiUrils.OTA_URL + xiongSYEncrypt(encryptParams.toJson())

                } else {
                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                    )
                    packageUrl =
                        "https://portal.example/selfscreen/#/ota/selfChargeOff?envInfo=${
                            xButlerEncrypt(
                                encryptParams.toJson()
                            )
                        }"
                }
                finishAction("navigate ota")
                navigateComposeToRoute(MainRoutes.webViewRoute(packageUrl))
            }
            // 第三方充值
            UserIntent.X_CARD_CHARGE -> {
                // Same construction as the write-off branch, using the recharge base and page.
                var packageUrl = ""
                if ("8" == MainDataModel.mainData.thirdPayment) {
                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code,

                        )
                    packageUrl =
                        XiongShiYeApiUrils.RECHARGE_URL + xiongSYEncrypt(encryptParams.toJson())
                } else {
                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                    )
                    packageUrl =
                        "https://portal.example/selfscreen/#/recharge?envInfo=${
                            xButlerEncrypt(
                                encryptParams.toJson()
                            )
                        }"
                }
                finishAction("navigate recharge")
                navigateComposeToRoute(MainRoutes.webViewRoute(packageUrl))
            }
            // 第三方新办会员
            UserIntent.X_CREATE_MEMBER -> {
                // Same construction as the write-off branch, using the new-member base and page.
                var packageUrl = ""
                if ("8" == MainDataModel.mainData.thirdPayment) {

                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code,

                    )
                    packageUrl =
                        XiongShiYeApiUrils.NEW_MEMBER_URL + xiongSYEncrypt(encryptParams.toJson())
                } else {
                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                    )
                    packageUrl =
                        "https://portal.example/selfscreen/#/newMember?envInfo=${
                            xButlerEncrypt(
                                encryptParams.toJson()
                            )
                        }"
                }
                finishAction("navigate new member")
                navigateComposeToRoute(MainRoutes.webViewRoute(packageUrl))
            }
            // 第三方超市功能
            UserIntent.X_SHOPPING -> {
                // Same construction as the write-off branch, using the shopping base and
                // supermarket page.
                var packageUrl = ""
                if ("8" == MainDataModel.mainData.thirdPayment) {

                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code,

                        )
                    packageUrl =
                        XiongShiYeApiUrils.SHOPPING_URL + xiongSYEncrypt(encryptParams.toJson())
                } else {
                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                    )
                    packageUrl =
                        "https://portal.example/selfscreen/#/supermarket?envInfo=${
                            xButlerEncrypt(
                                encryptParams.toJson()
                            )
                        }"
                }
                finishAction("navigate shopping")
                navigateComposeToRoute(MainRoutes.webViewRoute(packageUrl))
            }
            // 修改套餐功能
            UserIntent.CHANGE_PACKAGE -> {
                // Same construction as the write-off branch, using the self-package base and page.
                var packageUrl = ""
                if ("8" == MainDataModel.mainData.thirdPayment) {
                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code,

                        )
                    packageUrl =
                        XiongShiYeApiUrils.SELF_PACKAGE_URL + xiongSYEncrypt(encryptParams.toJson())

                } else {
                    val encryptParams = hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                    )
                    packageUrl =
                        "https://portal.example/selfscreen/#/selfPackage?envInfo=${
                            xButlerEncrypt(
                                encryptParams.toJson()
                            )
                        }"
                }
                finishAction("navigate change package")
                navigateComposeToRoute(MainRoutes.webViewRoute(packageUrl))
            }
            else -> {
                // Unhandled intents only release the lock and log the intent stack; no navigation
                // happens and loading is already hidden.
                finishAction("intent not implemented")
                ALog.i("意图跳转未实现:${viewModel.userInfo().userIntent}")
            }
        }
    }
}
