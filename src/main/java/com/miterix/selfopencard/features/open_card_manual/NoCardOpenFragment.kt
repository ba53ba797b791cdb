/*
 * Collects a name and ID-card number typed by hand, validates them, asks NoCertViewModel for the
 * matching user, then routes the user by the intent on top of the view model's intent stack.
 * Depending on intent and machine configuration, the result is Alipay face verification, a c2b
 * activation check through checkData, a Compose route, or a web-view route built from an encrypted
 * JSON payload. Every action button goes through beginAction, which debounces taps and takes a
 * lock. Each terminal branch is expected to call finishAction, which releases the lock and
 * re-enables the buttons. The Config input flags are raised in initView and onResume and lowered
 * in onStop, and the companion noSuccessMsg carries a pending failure message that is shown on the
 * next resume.
 */
package com.miterix.selfopencard.features.open_card_manual

import android.os.SystemClock
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.king.keyboard.KingKeyboard
import com.king.keyboard.setVisible
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.miterix.domain.audit.realname.utils.isAdult
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.OperationModel
import com.miterix.domain.entity.UserModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.domain.xiongsy.XiongShiYeApiUrils
import com.miterix.feature.nocert.NoCertViewModel
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.flow.main.MainRoutes
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentNoCardOpenBinding
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.components.ProtocolDialog
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.encrypt.xButlerEncrypt
import com.miterix.ui_base.utils.encrypt.xiongSYEncrypt
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import dagger.hilt.android.AndroidEntryPoint
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Hilt must inject this fragment so that the NoCertViewModel obtained through viewModels() can be
 * built with its dependencies.
 */
@AndroidEntryPoint
class NoCardOpenFragment : HiltBaseFragment() {

    companion object {
        private const val TAG = "NoCardOpenFragment"
        /**
         * Lives in the companion, so it is shared by every instance and survives recreation of the
         * fragment. checkData writes it on failure, onResume shows it when it is non-empty and
         * then clears it, and initView resets it to empty.
         */
        var noSuccessMsg: String = ""
    }

    private lateinit var binding: FragmentNoCardOpenBinding
    /**
     * Scoped to this fragment by viewModels(). It holds the user info and the intent stack that
     * every routing decision below reads through userInfo().
     */
    internal val viewModel: NoCertViewModel by viewModels()
    private lateinit var kingKeyboard: KingKeyboard

    /**
     * Time of the last accepted click, in elapsedRealtime milliseconds. Ignored clicks do not move
     * it.
     */
    private var lastClickTime = 0L
    private val clickDebounceMs = 800L

    /**
     * Set by beginAction and cleared only by finishAction. While it is set, a second action button
     * press is dropped, even after the debounce window has passed, until the running lookup,
     * dialog or face flow ends.
     */
    private var clickLocked = false
    /**
     * Set to true when startFace launches the face SDK, and set back to false on face failure or
     * after manualJump returns.
     */
    private var isStartFacing = false

    /**
     * When true, onResume sends the user to the main screen and skips restoring the flags and the
     * pending message.
     */
    private var isActivityBack = false

    /**
     * Snapshots of the name and ID fields taken at click time. dataCheck and onConfirmClick read
     * these rather than the views.
     */
    private var nameData = ""
    private var idCardData = ""

    override fun getLayoutId(): Int {
        return R.layout.fragment_no_card_open
    }

    override fun initView(view: View) {
        binding = FragmentNoCardOpenBinding.bind(view)
        // These global flags stay true while this screen is visible. onStop lowers them and
        // onResume raises them again.
        Config.input = true
        Config.openEnter = true
        noSuccessMsg = ""

        kingKeyboard = KingKeyboard(
            requireActivity(),
            binding.keyboardParent
        )
        // Attaches the custom on-screen keyboard to the ID-card field and renders it inside
        // keyboardParent.
        kingKeyboard.register(binding.idCard, 772)

        // Every listener registered here is dispatched through onClick below.
        binding.cancel.setOnClickListener(this)
        binding.disagree.setOnClickListener(this)
        binding.openCardNormal.setOnClickListener(this)
        binding.openCardWithTime.setOnClickListener(this)
        binding.openMemberNew.setOnClickListener(this)
        binding.agreeContinue.setOnClickListener(this)
        binding.protocol.setOnClickListener(this)

        // Tapping the background closes both the custom keyboard and the system soft input.
        binding.infoLayout.setOnClickListener {
            kingKeyboard.hide()
            KeyboardUtils.hideSoftInput(binding.infoLayout)
        }

        // The tip text has two variants, and only the value "-1" selects the second one. A null
        // config therefore also gets the first variant.
        val isOPen = MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs
        if (isOPen != "-1") {
            binding.openCardTips.setText("如携带身份证等有效证件，可到机器首页或收银台开户")
        } else {
            binding.openCardTips.setText("如携带身份证等有效证件，可到机器首页或收银台免费开户")
        }
        // The fee row is shown only when isOpenDs is "-1" and the fee differs from 0.0. If the
        // config value is null, null != 0.0 is true, so the row shows whenever isOpenDs is "-1",
        // and the text then reads "null".
        viewModel.auditRealNameConfig.observe(viewLifecycleOwner) {
            val isOpen = MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs
            binding.feeLayout.setVisible(isOpen == "-1" && it?.verifyFee != 0.0)
            binding.fee.setText(
                "刷脸认证为有偿服务: \n次费:${it?.verifyFee}元/次;充值、结账不收费"
            )
        }
        // Resets every section to a known visible state before the intent-specific branch below
        // hides what does not apply.
        binding.idCardInfoLayout.visibility = View.VISIBLE
        binding.noCardManualLayout.visibility = View.VISIBLE
        binding.idCard.isEnabled = true
        binding.name.isEnabled = true
        binding.openCardLayout.visibility = View.VISIBLE
        binding.chargeBillLayout.visibility = View.GONE
        binding.openMemberNew.visibility = View.VISIBLE

        // Guarantees the stack has a top element, so that every later peek() returns an intent.
        if (viewModel.userInfo().userIntent.isEmpty()) {
            ALog.i("NoCardOpenFragment userIntent is empty, fallback to OPEN_CARD")
            viewModel.userInfo().userIntent.push(UserIntent.OPEN_CARD)
        }
        // OPEN_CARD shows the normal and timed open-card buttons and hides new-member.
        // CREATE_MEMBER shows only the new-member button.
        if (viewModel.userInfo().userIntent.peek() in arrayOf(
                UserIntent.OPEN_CARD,
                UserIntent.CREATE_MEMBER
            )
        ) {
            ALog.i("刷脸开卡/新办会员")
            binding.openCardLayout.setVisible(true)
            binding.chargeBillLayout.setVisible(false)
            binding.openMemberNew.setVisible(viewModel.userInfo().userIntent.peek() != UserIntent.OPEN_CARD)

            binding.openCardNormal.setVisible(viewModel.userInfo().userIntent.peek() == UserIntent.OPEN_CARD)
            binding.openCardWithTime.setVisible(viewModel.userInfo().userIntent.peek() == UserIntent.OPEN_CARD)
            // The early return skips the shared tail at the end of initView, so this branch
            // repeats uploadScreenTimes and the button enabling itself. On every other path, the
            // timed open-card button is hidden on the following line.
            if (OperationModel.hasData()) {
                if (MainDataModel.mainData.storeConfList!![0].isShowOpenCardWithTime != "-1") {
                    binding.openCardWithTime.setVisible(viewModel.userInfo().userIntent.peek() == UserIntent.OPEN_CARD)
                    viewModel.uploadScreenTimes("faceDetect")
                    setActionButtonsEnabled(true)
                    return
                }
            }
            binding.openCardWithTime.setVisibility(View.GONE)

        } else if (viewModel.userInfo().userIntent.peek() in arrayOf(
                UserIntent.CHARGE,
                UserIntent.BILL
            )
        ) {
            // Charge and bill flows get the charge/bill layout instead of the open-card buttons.
            ALog.i("刷脸充值或结账")
            binding.openCardLayout.setVisible(false)
            binding.chargeBillLayout.setVisible(true)

        } else {
            binding.openCardLayout.setVisible(false)
            binding.chargeBillLayout.setVisible(true)

        }
        // Reached by every path except the early return above.
        viewModel.uploadScreenTimes("faceDetect")
        setActionButtonsEnabled(true)
    }

    override fun onResume() {
        super.onResume()
        // Leaves this screen straight away when returning from an activity flow, so no stale state
        // is shown.
        if(isActivityBack){
            toMain()
            return
        }
        // Shows a failure message that was stored while the screen was not resumed, then clears it
        // so it appears only once.
        if (!TextUtils.isEmpty(noSuccessMsg)) {
            showNoSuccessMsg()
            noSuccessMsg = ""
        }
        Config.input = true
        Config.openEnter = true
        Config.inScan = false
    }



    /**
     * Accepts a click only if at least clickDebounceMs have passed since the last accepted click.
     * Taps at 0, 500 and 1000 ms: 0 is accepted, 500 is dropped (500 < 800) without moving
     * lastClickTime, and 1000 is accepted (1000 - 0 >= 800).
     */
    private fun isFastClick(): Boolean {
        val now = SystemClock.elapsedRealtime()
        val isFast = now - lastClickTime < clickDebounceMs
        if (isFast) {
            LogUtils.i(TAG, "ignore fast click")
            return true
        }

        lastClickTime = now
        return false
    }

    /**
     * Applies the debounce first and then the lock, and takes the lock only when both pass. A
     * caller that gets true owns the lock and must eventually reach finishAction on every outcome,
     * or all four action buttons stay dead.
     */
    private fun beginAction(action: String): Boolean {
        if (isFastClick()) return false

        if (clickLocked) {
            LogUtils.i(TAG, "ignore click because action locked: $action")
            return false
        }

        clickLocked = true

        LogUtils.i(TAG, "begin action: $action")

        return true
    }

    /**
     * The single release point for the lock. It is public so that callbacks outside this class can
     * end an action. It also re-enables the action buttons.
     */
    fun finishAction(action: String) {
        clickLocked = false
        setActionButtonsEnabled(true)

        LogUtils.i(TAG, "finish action: $action")
    }

    /**
     * Touches only the four action buttons. Cancel, disagree and protocol are never affected.
     */
    private fun setActionButtonsEnabled(enabled: Boolean) {
        binding.openCardNormal.isEnabled = enabled
        binding.openCardWithTime.isEnabled = enabled
        binding.openMemberNew.isEnabled = enabled
        binding.agreeContinue.isEnabled = enabled
    }
    /**
     * The current noSuccessMsg string is passed when the dialog is created, so clearing the field
     * right after this call does not blank the dialog. On confirm, the lock is released, and for
     * any intent other than OPEN_CARD the screen pops the Compose back stack, or goes to main when
     * there is nothing to pop.
     */
    private fun showNoSuccessMsg() {
        val dialog = NoCardNoSuccessDialog()
        dialog.show(childFragmentManager, "nocardnosuccess", {
            dialog.dismiss()
            finishAction("showNoSuccessMsg")
            if (viewModel.userInfo().userIntent.peek() != UserIntent.OPEN_CARD) {
                if(!popComposeBack()){
                    toMain()
                }
            }
        }, noSuccessMsg)
    }

    /**
     * Lowers the input flags that initView and onResume raise.
     */
    override fun onStop() {
        super.onStop()
        Config.input = false
        Config.openEnter = false
    }

    /**
     * inScan is cleared on every click, before any action-specific handling.
     */
    override fun onClick(v: View?) {
        super.onClick(v)
        Config.inScan = false

        when (v?.id) {
            // Cancel and disagree are only debounced, not locked, so they work even while an
            // action holds the lock.
            R.id.cancel, R.id.disagree -> {
                if (isFastClick()) {
                    return
                }
                KeyboardUtils.hideSoftInput(binding.infoLayout)
                val dialog = ClearDialog()
                dialog.show(childFragmentManager, TAG)
                if(!popComposeBack()){
                    toMain()
                }
            }

            // Replaces the top intent with OPEN_CARD and records the normal sub-intent, then
            // starts the lookup. If validation fails, the lock is released right away.
            R.id.open_card_normal -> {
                if (!beginAction("open_card_normal")) {
                    return
                }
                nameData = binding.name.text.toString()
                idCardData = binding.idCard.text.toString()
                if (dataCheck()) {
                    updateCurrentIntent(UserIntent.OPEN_CARD)
                    viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
                    noSuccessMsg = ""
                    onConfirmClick()
                } else {
                    finishAction("open_card_normal dataCheck false")
                }
            }
            // Same as the normal open-card button, but records the timed sub-intent instead.
            R.id.open_card_with_time -> {
                if (!beginAction("open_card_with_time")) {
                    return
                }
                nameData = binding.name.text.toString()
                idCardData = binding.idCard.text.toString()
                if (dataCheck()) {
                    updateCurrentIntent(UserIntent.OPEN_CARD)
                    viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_WITH_TIME)
                    noSuccessMsg = ""
                    onConfirmClick()
                } else {
                    finishAction("open_card_with_time dataCheck false")
                }

            }

            // Switches the top intent to CREATE_MEMBER and pushes no sub-intent.
            R.id.open_member_new -> {
                if (!beginAction("open_member_new")) {
                    return
                }
                nameData = binding.name.text.toString()
                idCardData = binding.idCard.text.toString()
                if (dataCheck()) {
                    updateCurrentIntent(UserIntent.CREATE_MEMBER)
                    noSuccessMsg = ""
                    onConfirmClick()
                } else {
                    finishAction("open_member_new dataCheck false")
                }
            }

            // Leaves the current top intent as it is, so manualJump routes by whatever intent
            // opened this screen.
            R.id.agree_continue -> {
                if (!beginAction("agree_continue")) {
                    return
                }
                nameData = binding.name.text.toString()
                idCardData = binding.idCard.text.toString()
                if (dataCheck()) {
                    noSuccessMsg = ""
                    onConfirmClick()
                } else {
                    finishAction("agree_continue dataCheck false")
                }
            }

            // The protocol dialog only needs the debounce and does not take the action lock.
            R.id.protocol -> {
                if (isFastClick()) {
                    return
                }
                ProtocolDialog.show(childFragmentManager, ProtocolDialog::class.java.name)
            }

        }
    }

    /**
     * Replaces the top of the stack rather than stacking on it, so the size stays the same. For
     * example, [CHARGE] becomes [OPEN_CARD]. This keeps navigateCurrentIntentRoute's size == 1
     * check meaningful. An empty stack becomes one element.
     */
    private fun updateCurrentIntent(intent: UserIntent) {
        if (!viewModel.userInfo().userIntent.isEmpty()) {
            viewModel.userInfo().userIntent.pop()
        }
        viewModel.userInfo().userIntent.push(intent)
    }

    /**
     * Checks run in this order and return false at the first failure: empty name, empty ID, ID
     * format, then age. Both keyboards are hidden first so that toasts and dialogs are visible.
     */
    private fun dataCheck(): Boolean {
        kingKeyboard.hide()
        KeyboardUtils.hideSoftInput(binding.infoLayout)
        val dialog = ClearDialog()
        dialog.show(childFragmentManager, TAG)

        if (TextUtils.isEmpty(nameData)) {
            ToastUtils.toast("请输入姓名")
            return false
        }
        if (TextUtils.isEmpty(idCardData)) {
            ToastUtils.toast("请输入身份证")
            return false
        }
        // A value that fails the 18-character ID check is rejected only when isCheckIdCardValid is
        // "0". With any other setting, a malformed ID passes on to the lookup.
        if (!RegexUtils.isIDCard18(idCardData)) {
            val isCheck = MainDataModel.mainData.machineConfModel?.accountSafeSet?.isCheckIdCardValid
            if ("0" == isCheck) {
                ToastUtils.toast("请输入正确的身份证")
                return false
            }
        }
        LogUtils.i("刷脸开卡", getDealIdCard(idCardData.replace(" ", "")))
        LogUtils.i("刷脸开卡", getDealName(nameData.replace(" ", "")))


        // The age check runs only when canJuveniles is "-1" and isCheckIdCardValid is "0". In that
        // case the ID has already passed the 18-character check above, so it is long enough for
        // the substring.
        val canJuveniles = MainDataModel.mainData.machineConfModel?.accountSafeSet?.canJuveniles
        if ("-1" == canJuveniles) {
            val checkIdCardValid = MainDataModel.mainData.machineConfModel?.accountSafeSet?.isCheckIdCardValid
            if ("0" == checkIdCardValid) {
                val juveniles = MainDataModel.mainData.machineConfModel?.accountSafeSet?.canJuveniles
                LogUtils.i("刷脸开卡", "是否开启未成年人上网:$juveniles")
                val format = SimpleDateFormat("yyyyMMdd")
                // Characters 6 to 13 of the ID are parsed as a yyyyMMdd birth date. For an ID such
                // as 110101200501011234, this gives 20050101, which isAdult() then tests.
                val date = format.parse(idCardData.substring(6, 14).replace(" ", ""))
                val isAdult = date.isAdult()
                LogUtils.i("刷脸开卡", "是否成年:$isAdult")
                if (!isAdult) {
                    // The minor dialog's callback releases the lock and returns to main. The
                    // caller also receives false here and calls finishAction straight away.
                    showCommonErrorDialog("当前身份证用户未成年,请校对时间和身份证") {
                        finishAction("minor dialog")
                        toMain()
                        hideLoading()
                    }
                    return false
                }
            }
        }
        return true
    }

    /**
     * Normalises the input before storing it: spaces are removed from both fields and the ID is
     * upper-cased, so a trailing x becomes X. The view model then gets the ID-card cert type and
     * the user lookup is observed.
     */
    private fun onConfirmClick() {
        showLoading("正在获取数据")
        noSuccessMsg = ""

        val uIdCardData = idCardData.replace(" ", "").uppercase()

        viewModel.setIdCardInfo(
            uIdCardData,
            nameData.replace(" ", ""),
            null,
            null,
            null
        )
        viewModel.updateCertType(IdType.ID_CARD.code)
        viewModel.getUserData().observe(viewLifecycleOwner) {
            // A null user counts as a lost connection, except for vendors listed in
            // thirdAuditVendor. For those vendors the flow continues into manualJump with a null
            // user.
            if (it == null && !viewModel.thirdAuditVendor.contains(viewModel.currentVendor)) {
                finishAction("getUserData null")
                showTollSystemDisConnect()
                return@observe
            }

            hideLoading()

            LogUtils.d("会员信息", it.toString().logEncrypt())

            // For CREATE_MEMBER, a null user is treated as already being a member through ?: true,
            // so the flow stops with a toast.
            if (viewModel.userInfo().userIntent.peek() == UserIntent.CREATE_MEMBER &&
                it?.isMember ?: true
            ) {
                ToastUtils.toast("您已经是会员")
                finishAction("already member")
                return@observe
            }

            manualJump(it)
            isStartFacing = false
        }
    }

    /**
     * Routes by the top intent. With a null user, canActive() falls back to true, so a user the
     * view model did not return is treated as able to open a card or join.
     */
    private fun manualJump(userModel: UserModel?) {
        when (viewModel.userInfo().userIntent.peek()) {
            UserIntent.OPEN_CARD -> {
                if (userModel?.isMember == false) {
                    // A non-member on a store whose first config has userAccount "-1" is refused
                    // here.
                    if ("-1" == MainDataModel.mainData.storeConfList!![0].userAccount!!) {
                        showCommonErrorDialog("临时卡暂不支持此功能") {
                            finishAction("temp card not supported")
                            commonErrorDialog?.dismiss()
                        }
                        return
                    }
                }
                if (userModel?.canActive() ?: true) {
                    // When isWangZManual is "-1", face verification is skipped: a default avatar
                    // replaces the live photo and checkData decides whether to continue. Otherwise
                    // the Alipay face flow starts.
                    if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWangZManual) {
                        viewModel.updateLivePhotoWithDefaultAvatar()
                        checkData {
                            finishAction("navigate open card charge")
                            navigateComposeToRoute("main_open_card_charge")
                        }
                    } else {
                        startFace()
                    }

                } else {
                    finishAction("already open card")
                    ToastUtils.toast("您已开卡，无需重复开卡")
                    navigateComposeToRoute("main_member_detail")
                }
            }

            UserIntent.CREATE_MEMBER -> {
                // A known user whose canActive() is false gets a dialog and stops here before
                // anything else is checked.
                if (userModel?.canActive() == false) {
                    finishAction("need down machine before create member")
                    val noSuccessDialog = NoCardNoSuccessDialog()
                    noSuccessDialog.show(
                        childFragmentManager,
                        "NoCardNoSuccessDialog",
                        msg = "请先下机再新办会员"
                    )
                    return
                }
                if (userModel?.canActive() ?: true) {
                    if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWangZManual) {
                        viewModel.updateLivePhotoWithDefaultAvatar()
                        checkData {
                            // Chooses the route after checkData succeeds. If isTollShowConfirm is
                            // "-1", the user goes to member detail. Otherwise, if
                            // createMemberNeedPay is "-1", the user goes to member detail, and any
                            // other value leads to the open-card charge page.
                            if ("-1" == MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm) {
                                finishAction("navigate member detail")
                                navigateComposeToRoute("main_member_detail")
                            } else {
                                if ("-1" == MainDataModel.mainData.storeConfList?.get(0)?.createMemberNeedPay) {
                                    finishAction("navigate member detail")
                                    navigateComposeToRoute("main_member_detail")
                                } else {
                                    finishAction("navigate open card charge")
                                    navigateComposeToRoute("main_open_card_charge")
                                }
                            }
                        }

                    } else {
                        startFace()
                    }
                } else {
                    finishAction("create member cannot active")
                    ToastUtils.toast("您已开卡，无需重复开卡")
                    navigateComposeToRoute("main_member_detail")
                }
            }

            // These intents never start face verification here. They only swap in the default
            // avatar when that setting is on, then go through navigateCurrentIntentRoute.
            UserIntent.CHARGE, UserIntent.BILL, UserIntent.CHANGE_PASSWORD, UserIntent.TRANSFER_FEE_MODE -> {
                if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWangZManual) {
                    viewModel.updateLivePhotoWithDefaultAvatar()
                }
                finishAction("navigate current intent route")
                navigateCurrentIntentRoute()
            }

            UserIntent.X_CARD_WRITE_OFF -> {
                // Only thirdPayment "8" selects the XiongShiYeApiUrils base with xiongSYEncrypt,
                // and that payload also carries card_type, defaulting to the ID-card code when
                // certType is null. Any other value uses a fixed portal page with xButlerEncrypt
                // and no card_type.
                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.OTA_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                        ).toJson()
                    )
                } else {
                    "https://portal.example/selfscreen/#/ota/selfChargeOff?envInfo=" + xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )
                }
                if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWangZManual) {
                    viewModel.updateLivePhotoWithDefaultAvatar()
                }
                finishAction("navigate ota")
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Built the same way as the write-off URL, with the recharge page on both bases.
            UserIntent.X_CARD_CHARGE -> {

                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.RECHARGE_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                        ).toJson()
                    )
                } else {
                    "https://portal.example/selfscreen/#/recharge?envInfo=" + xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )
                }

                if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWangZManual) {
                    viewModel.updateLivePhotoWithDefaultAvatar()
                }
                finishAction("navigate recharge")
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Built the same way as the write-off URL, with the new-member page on both bases.
            UserIntent.X_CREATE_MEMBER -> {

                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.NEW_MEMBER_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                        ).toJson()
                    )
                } else {
                    "https://portal.example/selfscreen/#/newMember?envInfo=" + xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )
                }
                if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWangZManual) {
                    viewModel.updateLivePhotoWithDefaultAvatar()
                }
                finishAction("navigate new member")
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Built the same way as the write-off URL, with the shopping page on both bases.
            UserIntent.X_SHOPPING -> {
                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.SHOPPING_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                        ).toJson()
                    )
                } else {
                    "https://portal.example/selfscreen/#/supermarket?envInfo=" + xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )
                }
                if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWangZManual) {
                    viewModel.updateLivePhotoWithDefaultAvatar()
                }
                finishAction("navigate shopping")
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            // Built the same way as the write-off URL, with the self-package page on both bases.
            UserIntent.CHANGE_PACKAGE -> {
                val url = if (MainDataModel.mainData.thirdPayment == "8") {
                    XiongShiYeApiUrils.SELF_PACKAGE_URL + xiongSYEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain,
                            "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                        ).toJson()
                    )
                } else {
                    "https://portal.example/selfscreen/#/selfPackage?envInfo=" + xButlerEncrypt(
                        hashMapOf(
                            "netBarCode" to Config.registerNum,
                            "mac" to GlobalSDK.sdkUtils.getMachineId(),
                            "idCard" to viewModel.userInfo().idCardPlain,
                            "name" to viewModel.userInfo().namePlain
                        ).toJson()
                    )
                }
                if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWangZManual) {
                    viewModel.updateLivePhotoWithDefaultAvatar()
                }
                finishAction("navigate change package")
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            else -> {
                // Releases the lock so that the buttons work again, and logs the whole intent
                // stack.
                finishAction("intent not implemented")
                ALog.i("意图跳转未实现:" + viewModel.userInfo().userIntent)
            }
        }
    }

    /**
     * 按当前意图跳转到对应的Compose页面，意图栈不止一层时返回上一页
     */
    private fun navigateCurrentIntentRoute() {
        // With a one-level stack, [OPEN_CARD] goes to the open-card charge page and [CHARGE] goes
        // to member detail. With a deeper stack, such as [CHARGE, OPEN_CARD], the screen pops back
        // to the page that pushed the extra intent.
        if (viewModel.userInfo().userIntent.size == 1) {
            when (viewModel.userInfo().userIntent.peek()) {
                UserIntent.OPEN_CARD,
                UserIntent.CREATE_MEMBER -> {
                    navigateComposeToRoute("main_open_card_charge")
                }

                else -> {
                    navigateComposeToRoute("main_member_detail")
                }
            }
        } else {
            popComposeBack()
        }
    }

    /**
     * If Alipay face is turned off, the action just ends with no navigation and no message.
     */
    private fun startFace() {
        val useAlipay = AlipayFaceUtils.useAlipay
        if (!useAlipay) {
            finishAction("alipay disabled")
            return
        }

        isStartFacing = true
        LogUtils.i(TAG, "startFace begin")



        AlipayFaceUtils.startAlipayFace(
            viewModel.userInfo().idCardPlain ?: "",
            viewModel.userInfo().namePlain ?: "",
            onSuccess = { message ->
                lifecycleScope.launch(Dispatchers.Main) {
                    this@NoCardOpenFragment.handleFaceResult(
                        message
                    )
                }
            },
            onFailed = { message ->
                hideLoading()
                isStartFacing = false
                finishAction("startFace failed")
                showCommonErrorDialog(message)
            }
        )
    }

    /**
     * 跳转网页或拉起Compose页面
     */
    fun checkFaceDetectResult() {
        // Releases the lock before routing. Unlike manualJump, every web-view branch here always
        // uses the XiongShiYeApiUrils base, whatever thirdPayment is, and TRANSFER_FEE_MODE falls
        // through to the logging-only else branch.
        finishAction("checkFaceDetectResult navigate")
        when (viewModel.userInfo().userIntent.peek()) {
            UserIntent.OPEN_CARD,
            UserIntent.CREATE_MEMBER,
            UserIntent.CHARGE,
            UserIntent.BILL,
            UserIntent.CHANGE_PASSWORD -> {
                navigateCurrentIntentRoute()
            }

            UserIntent.X_CARD_WRITE_OFF -> {
                val url = XiongShiYeApiUrils.OTA_URL + xiongSYEncrypt(
                    hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                    ).toJson()
                )
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_CARD_CHARGE -> {

                val url = XiongShiYeApiUrils.RECHARGE_URL + xiongSYEncrypt(
                    hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                    ).toJson()
                )
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_CREATE_MEMBER -> {

                val url = XiongShiYeApiUrils.NEW_MEMBER_URL + xiongSYEncrypt(
                    hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                    ).toJson()
                )
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.X_SHOPPING -> {
                val url = XiongShiYeApiUrils.SHOPPING_URL + xiongSYEncrypt(
                    hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                    ).toJson()
                )
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            UserIntent.CHANGE_PACKAGE -> {

                val url = XiongShiYeApiUrils.SELF_PACKAGE_URL + xiongSYEncrypt(
                    hashMapOf(
                        "netBarCode" to Config.registerNum,
                        "mac" to GlobalSDK.sdkUtils.getMachineId(),
                        "idCard" to viewModel.userInfo().idCardPlain,
                        "name" to viewModel.userInfo().namePlain,
                        "card_type" to (viewModel.userInfo().certType ?: IdType.ID_CARD).code

                    ).toJson()
                )
                navigateComposeToRoute(MainRoutes.webViewRoute(url))
            }

            else -> {
                ALog.i("意图跳转未实现:" + viewModel.userInfo().userIntent)
            }
        }
    }

    /**
     * Runs onSuccess immediately unless the pay way is "c2b" and the current vendor is not in
     * onlySupportB2CVendor. In that case it waits for noCertActiveReq. A true first element stores
     * the second element as the QR code ("" when null) and continues. A false one stores the
     * second element as the failure message, releases the lock, shows it, and clears it. Each call
     * registers a fresh observer on the returned LiveData.
     */
    fun checkData(onSuccess: () -> Unit = {}) {
        if (MainDataModel.mainData.noCardPayWay == "c2b"
            && !viewModel.onlySupportB2CVendor.contains(viewModel.currentVendor)
        ) {

            viewModel.noCertActiveReq().observe(viewLifecycleOwner) {
                if (it.first) {
                    viewModel.updateNoCertPayQrCode(it.second ?: "")
                    onSuccess()
                } else {
                    noSuccessMsg = it.second ?: ""
                    finishAction("checkData failed")
                    showNoSuccessMsg()
                    noSuccessMsg = ""
                }
            }
        } else {
            onSuccess()
        }
    }
}
