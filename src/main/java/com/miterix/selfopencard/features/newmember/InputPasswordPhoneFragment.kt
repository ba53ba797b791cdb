/*
 * Collects a new member's optional password, phone number and SMS code, checks them against the
 * store and machine settings in MainDataModel, and hands them to NewMemberViewModel to create or
 * activate the card. A confirm click validates the input and may first go through a face check by
 * AlipayFaceUtils; it ends in onConfirmClick. That method picks one of several chains of
 * view-model calls, based on configuration and the user's certification mode, and finishes by
 * navigating to a compose route or showing an error. The isBindPhoneToFace flag links the face
 * check to onResume, so a face result that arrives while the fragment is paused is picked up on
 * return. Buttons are disabled while work runs and re-enabled on each failure path so the user can
 * retry.
 */
package com.miterix.selfopencard.features.newmember

import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.lifecycleScope
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.RegexUtils
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.MainDataModel
import com.miterix.feature.newmember.NewMemberViewModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentInputPasswordPhoneBinding
import com.miterix.selfopencard.features.open_card_manual.ClearDialog
import com.miterix.shared.utils.Tools
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.LogUtils
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

@AndroidEntryPoint
class InputPasswordPhoneFragment : HiltBaseFragment() {
    /**
     * Assigned in initView, so the timer callbacks and click handlers must not run before it.
     */
    private lateinit var binding: FragmentInputPasswordPhoneBinding
    /**
     * Scoped to this fragment by viewModels(), so the phone, password and live photo stored in it
     * last only as long as the fragment does.
     */
    internal val viewModel: NewMemberViewModel by viewModels()
    /**
     * Set when confirm starts a face check. It is cleared on a face error, when no face provider
     * is enabled, or just before continueAfterFaceIfNeeded proceeds. Because of this, the face
     * callback and onResume cannot both run onConfirmClick for the same check.
     */
    private var isBindPhoneToFace = false

    override fun getLayoutId(): Int = R.layout.fragment_input_password_phone

    override fun initView(view: View) {
        binding = FragmentInputPasswordPhoneBinding.bind(view)
        binding.cancel.setOnClickListener(this)
        binding.confirm.setOnClickListener(this)
        binding.getCode.setOnClickListener(this)
        binding.mainLayout.setOnClickListener { KeyboardUtils.hideSoftInput(it) }
        // The !! and [0] throw if the store config list is null or empty. The value "0" shows the
        // password row; any other value hides it.
        if ("0" == MainDataModel.mainData.storeConfList!![0].openPassword) {
            binding.passwordTv.visibility = View.VISIBLE
            binding.password.visibility = View.VISIBLE
        } else {
            binding.passwordTv.visibility = View.GONE
            binding.password.visibility = View.GONE
        }
        // The code row is only decided inside the phone branch, so when the phone row is hidden
        // the code views keep their layout visibility.
        if ("0" == MainDataModel.mainData.storeConfList!![0].openPhone) {
            binding.phoneTv.visibility = View.VISIBLE
            binding.phone.visibility = View.VISIBLE
            // Because of the safe calls, a missing machine config or self-service set compares
            // null to "0", which hides the code row.
            if ("0" == MainDataModel.mainData.machineConfModel?.selfServiceSet?.isNeedCode) {
                binding.codeTv.visibility = View.VISIBLE
                binding.codeLayout.visibility = View.VISIBLE
            } else {
                binding.codeTv.visibility = View.GONE
                binding.codeLayout.visibility = View.GONE

            }
        } else {
            binding.phoneTv.visibility = View.GONE
            binding.phone.visibility = View.GONE
        }
    }

    override fun onResume() {
        super.onResume()
        // These Config flags are set on every resume and cleared in onStop. inScan is only ever
        // set to false here.
        Config.input = true
        Config.openEnter = true
        Config.inScan = false
        // Resumes a face check that finished while the fragment was not resumed, since the face
        // success callback only continues when isResumed is true.
        if (isBindPhoneToFace) {
            continueAfterFaceIfNeeded()
        }
    }

    override fun onStop() {
        super.onStop()
        Config.input = false
        Config.openEnter = false
    }

    override fun onDestroyView() {
        // Cancelled before the view goes away, because onTick and onFinish write to binding and
        // would otherwise touch a destroyed view.
        getCodeCountDown.cancel()
        super.onDestroyView()
    }


    /**
     * Counts 60 s in 1 s ticks. The get-code button stays disabled until onFinish re-enables it.
     */
    private val getCodeCountDown: CountDownTimer = object : CountDownTimer(
        60000,
        1000
    ) {
        override fun onTick(millisUntilFinished: Long) {
            // Integer division drops the fraction, so 59 400 ms left is shown as 59.
            val seconds = millisUntilFinished / 1000
            LogUtils.d("获取验证码倒计时", "${seconds}秒后获取")
            binding.getCode.text = "${seconds}秒后获取"
        }

        override fun onFinish() {
            binding.getCode.text = "获取验证码"
            binding.getCode.isEnabled = true
        }
    }

    override fun onClick(v: View?) {
        super.onClick(v)
        Config.inScan = false
        // Each branch disables its own button first, which blocks repeated taps while the branch
        // runs.
        when (v?.id) {
            R.id.cancel -> {
                // Cancel stops the countdown, clears the Config flags, shows ClearDialog and then
                // pops the compose back stack.
                binding.cancel.isEnabled = false
                getCodeCountDown.cancel()
                KeyboardUtils.hideSoftInput(requireView())
                val dialog = ClearDialog()
                dialog.show(childFragmentManager, "NoCardOpenFragment")
                Config.input = false
                Config.openEnter = false
                popComposeBack()
            }

            R.id.get_code -> {
                binding.getCode.isEnabled = false
                KeyboardUtils.hideSoftInput(requireView())
                // The phone must be non-empty and pass RegexUtils.isMobileExact. On failure the
                // button is re-enabled so the user can try again.
                if (TextUtils.isEmpty(binding.phone.text.toString())
                    || !RegexUtils.isMobileExact(binding.phone.text.toString())
                ) {
                    ToastUtils.toast("手机号码为空或不正确")
                    binding.getCode.isEnabled = true
                } else {
                    // The number is stored in the view model before sendCode is called, so the
                    // view model already holds it when the request is built.
                    viewModel.updatePhone(binding.phone.text.toString())
                    // A result that passes isNullOrEmpty counts as sent and starts the countdown;
                    // any other string is shown in an error dialog.
                    viewModel.sendCode().observe(viewLifecycleOwner) {
                        if (it.isNullOrEmpty()) {
                            getCodeCountDown.start()
                        } else if (TextUtils.isEmpty(it)) {
                            showTollSystemDisConnect()
                        } else {
                            showCommonErrorDialog(it ?: "")
                        }
                    }
                }
            }

            R.id.confirm -> {
                binding.confirm.isEnabled = false
                KeyboardUtils.hideSoftInput(requireView())
                // The checks run in order: password, then phone, then code. The first failure
                // shows a toast, re-enables confirm and returns.
                if ("0".equals(MainDataModel.mainData.storeConfList!![0].openPassword)) {
                    val memberPwd = binding.password.getText().toString()
                    // Rejects an empty password or any password that Tools.isContainChinese flags.
                    if (TextUtils.isEmpty(memberPwd) || Tools.isContainChinese(memberPwd)) {
                        ToastUtils.toast("密码为空或包含中文及特殊字符")
                        binding.confirm.isEnabled = true
                        return
                    }
                }
                if ("0".equals(MainDataModel.mainData.storeConfList!![0].openPhone)) {
                    if (TextUtils.isEmpty(binding.phone.text.toString())
                        || !RegexUtils.isMobileExact(binding.phone.text.toString())
                    ) {
                        ToastUtils.toast("手机号码为空或不正确")
                        binding.confirm.isEnabled = true
                        return
                    }

                    //需要发送短信验证码的客户
                    if ("0" == MainDataModel.mainData.machineConfModel?.selfServiceSet?.isNeedCode) {
                        // The code must be exactly 6 characters. A null text fails the length test
                        // as well.
                        if (TextUtils.isEmpty(binding.code.text) || binding.code.text?.length != 6) {
                            ToastUtils.toast("请输入6位验证码")
                            binding.confirm.isEnabled = true
                            return
                        } else {
                            // A face check is only needed on the SMS-code path, and only when the
                            // user is not yet face-verified. Confirm stays disabled until the face
                            // result arrives.
                            if (!viewModel.userInfo().isVerifyFace) {
                                isBindPhoneToFace = true
                                startFace()
                                return
                            }
                            onConfirmClick()
                            return
                        }
                    }
                }

                // Reached when the phone row is off, or when no SMS code is required.
                onConfirmClick()
            }
        }
    }

    private fun startFace() {
        // The Alipay flow receives the plain ID number, name and ID photo. On success the live
        // photo is stored on the main thread, and the flow continues here only if the fragment is
        // resumed; otherwise onResume continues it.
        if (AlipayFaceUtils.useAlipay) {
            AlipayFaceUtils.startAlipayFace(
                viewModel.userInfo().idCardPlain,
                viewModel.userInfo().namePlain,
                viewModel.userInfo().idPhotoBase64,
                { livePhotoBase64 ->
                    lifecycleScope.launch(Dispatchers.Main) {
                        viewModel.updateLivePhoto(livePhotoBase64)
                        if (isResumed) {
                            continueAfterFaceIfNeeded()
                        }
                    }
                },
                { msg ->
                    isBindPhoneToFace = false
                    binding.confirm.isEnabled = true
                    showCommonErrorDialog(msg)
                },
            )
            return
        }

        // With no face provider enabled, the flag is reset and confirm is re-enabled, exactly as
        // on a face error.
        isBindPhoneToFace = false
        binding.confirm.isEnabled = true
        showCommonErrorDialog("当前设备未启用支付宝人脸")
    }

    internal fun continueAfterFaceIfNeeded() {
        // If the user is still not verified after the photo update, the method returns with the
        // flag still set, so the next onResume checks again.
        if (!isBindPhoneToFace) return
        if (!viewModel.userInfo().isVerifyFace) return
        isBindPhoneToFace = false
        onConfirmClick()
    }

    /**
     * 前台入会
     */
    private fun onConfirmClick() {
        // Clears the Config flags and shows ClearDialog, then copies both fields into the view
        // model. Values are read even from hidden fields, which give whatever text they hold.
        Config.input = false
        Config.openEnter = false
        val dialog = ClearDialog()
        dialog.show(childFragmentManager, "NoCardOpenFragment")
        viewModel.updatePhone(binding.phone.text.toString())
        viewModel.updatePassword(binding.password.getText().toString())
        showLoading("正在办理……")
        // With isTollShowConfirm "-1" the member is added, or a charge dialog is shown depending
        // on constraint. Any other value goes straight to activation.
        if ("-1" == MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm) {
            if ("-1" == MainDataModel.mainData.storeConfList?.get(0)?.constraint) {

                viewModel.addMember().observe(viewLifecycleOwner) {
                    // An addMember result that passes isNullOrEmpty means the member was created.
                    if (it.isNullOrEmpty()) {
                        //开卡完成后进入会员详情的操作
                        if ("0" == MainDataModel.mainData.storeConfList?.get(0)?.optAfterAutoAct) {
                            // If opening the card must be paid for and this session has not paid,
                            // the intents are pushed and the user is sent to charging, which
                            // defers activation.
                            if (viewModel.needPayForOpenCard() && !viewModel.userInfo().openCardSessionPaid) {
                                viewModel.pushUserIntent(UserIntent.OPEN_CARD)
                                viewModel.pushUserSubIntent(UserSubIntent.OPEN_CARD_NORMAL)
                                navigateComposeToRoute("main_open_card_charge")
                            } else {
                                showLoading("正在开卡")
                                // postActiveCardInfo must succeed before confirmActive runs. The
                                // outcomes are success, which goes to member detail;
                                // needBindPhone, which goes to the bind-phone route with loading
                                // still shown; or an error dialog.
                                viewModel.postActiveCardInfo().observe(viewLifecycleOwner){
                                    if(it.isNullOrEmpty()){
                                        viewModel.confirmActive().observe(viewLifecycleOwner){ rsp ->
                                            if (rsp != null && rsp.success){
                                                hideLoading()
                                                popComposeToRoute("main_member_detail")
                                            }else if (!rsp.success && rsp.needBindPhone){
                                                LogUtils.i("开卡不成功需要绑定手机")
                                                navigateComposeToRoute("main_member_bind_phone")
                                            }else{
                                                hideLoading()
                                                binding.confirm.isEnabled = true
                                                showCommonErrorDialog(rsp.errorMsg)
                                            }

                                        }
                                    }else{
                                        hideLoading()
                                        binding.confirm.isEnabled = true
                                        showCommonErrorDialog("开卡失败")
                                    }
                                }
                            }
                        } else {
                            hideLoading()
                            binding.confirm.isEnabled = true
                            popComposeToRoute("main_member_detail")
                        }
                    } else {
                        hideLoading()
                        binding.confirm.isEnabled = true
                        // An empty message shows the toll-system disconnect dialog; any other
                        // message is shown as is.
                        if (TextUtils.isEmpty(it)) {
                            showTollSystemDisConnect()
                        } else {
                            showCommonErrorDialog(it ?: "")
                        }
                    }
                }
                return
            } else {
                hideLoading()
                // Loading is hidden before the query. The query result is passed as the fourth
                // MemberInfo argument inside the dialog callback.
                viewModel.queryMemberBaseLevel().observe(viewLifecycleOwner) {
                    viewModel.pushUserIntent(UserIntent.CREATE_MEMBER)
                    val dialog = RegisterNeedChargeDialog()
                    // The dialog uses this fragment's own tag. Its callback sets the create-member
                    // intents and a MemberInfo, with the cert type defaulting to ID_CARD, before
                    // the package selection route opens.
                    dialog.show(childFragmentManager, tag, {
                        viewModel.pushUserIntent(UserIntent.CREATE_MEMBER)
                        viewModel.pushUserSubIntent(UserSubIntent.NEW_MEMBER_CHARGE)
                        viewModel.setMemberInfo(MemberInfo(
                            null,
                            viewModel.userInfo().idCardPlain,
                            (viewModel.userInfo().certType ?: IdType.ID_CARD).code,
                            it,
                            viewModel.userInfo().namePlain,
                            null,
                            0L,
                            0.0,
                            0.0,
                            1L,
                            true
                        ))
                        navigateComposeToRoute("main_charge_select_package")
                        binding.confirm.isEnabled = true
                    })
                }
            }
        } else {
            // These three cert modes call confirmActive directly. Every other mode posts the card
            // info first.
            if (
                viewModel.userInfo().openCardCertMode == OpenCardCertMode.ONLINE_CERT ||
                viewModel.userInfo().openCardCertMode == OpenCardCertMode.FACE ||
                viewModel.userInfo().openCardCertMode == OpenCardCertMode.NO_CERT
            ) {
                viewModel.confirmActive().observe(viewLifecycleOwner) {
                    if (it != null && it.success) {
                        hideLoading()
                        popComposeToRoute("main_member_detail")
                        return@observe
                    }
                    // When the first check fails, it returns early on success. The result is then
                    // either a bind-phone redirect or an error dialog that re-enables confirm.
                    if (!it.success && it.needBindPhone){
                        LogUtils.i("开卡不成功需要绑定手机")
                        navigateComposeToRoute("main_member_bind_phone")
                        return@observe
                    }
                    hideLoading()
                    binding.confirm.isEnabled = true
                    showCommonErrorDialog(it.errorMsg)
                }
                return
            }
            // Same three-outcome handling as the direct path, but only after postActiveCardInfo
            // returns a result that passes isNullOrEmpty; anything else shows a generic
            // card-opening failure.
            viewModel.postActiveCardInfo().observe(viewLifecycleOwner) {
                if (it.isNullOrEmpty()) {
                    viewModel.confirmActive().observe(viewLifecycleOwner) { rsp ->
                        if (rsp != null && rsp.success) {
                            hideLoading()
                            popComposeToRoute("main_member_detail")
                            return@observe
                        }
                        if (!rsp.success && rsp.needBindPhone){
                            LogUtils.i("开卡不成功需要绑定手机")
                            navigateComposeToRoute("main_member_bind_phone")
                            return@observe
                        }
                        hideLoading()
                        binding.confirm.isEnabled = true
                        showCommonErrorDialog(rsp.errorMsg)
                    }
                } else {
                    hideLoading()
                    binding.confirm.isEnabled = true
                    showCommonErrorDialog("开卡失败")
                }
            }
        }
    }
}
