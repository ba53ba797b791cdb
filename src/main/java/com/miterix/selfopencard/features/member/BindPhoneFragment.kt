/*
 * Screen that collects a phone number and asks MemberViewModel to bind it. A verification code is
 * also collected when the user's bindPhoneCode is 0x0f. initView wires the buttons, and each
 * request returns LiveData observed on the view lifecycle: a result passing isNullOrEmpty is
 * treated as success, and other text goes to an error dialog. After a successful bind, the screen
 * recharges with a stored cancel-card response, routes to package selection, or pops back. A
 * 60-second countdown locks the get-code button after a request, and the Config input flags stay
 * true only while the fragment is started.
 */
package com.miterix.selfopencard.features.member

import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import androidx.fragment.app.viewModels
import com.blankj.utilcode.util.RegexUtils
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.ui_base.utils.view.setDebouncedClickListener
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.MainDataModel
import com.miterix.feature.member.MemberViewModel
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentBindPhoneBinding
import com.miterix.selfopencard.features.main.MainActivity
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.ui_base.utils.log.LogUtils
import dagger.hilt.android.AndroidEntryPoint

/**
 * 绑定手机号
 */
@AndroidEntryPoint
class BindPhoneFragment : HiltBaseFragment() {
    private val viewModel: MemberViewModel by viewModels()
    private lateinit var binding: FragmentBindPhoneBinding

    /**
     * When true, a successful bind runs rechargeMoney with the stored bindPhoneCancelCardRsp
     * instead of the normal routing.
     */
    private var needCancelCard: Boolean = false

    override fun getLayoutId(): Int {
        return R.layout.fragment_bind_phone
    }

    override fun initView(view: View) {
        binding = FragmentBindPhoneBinding.bind(view)
        // An explicit argument wins only if the key is present; otherwise the Bundle in
        // MainActivity.fragmentDatas under "main_member_bind_phone" is read, and false is the
        // default when neither exists.
        needCancelCard = arguments?.takeIf { it.containsKey("needCancelCard") }?.getBoolean("needCancelCard") ?: (MainActivity.fragmentDatas["main_member_bind_phone"] as Bundle?)?.getBoolean("needCancelCard") ?: false

        Config.input = true
        Config.openEnter = true
        // The code label and field show only when bindPhoneCode equals 0x0f (15); null or any
        // other value hides both, matching the required-code check in the next-button handler.
        if (viewModel.userInfo().bindPhoneCode == null || viewModel.userInfo().bindPhoneCode != 0x0f) {
            binding.codeTv.visibility = View.GONE
            binding.codeLayout.visibility = View.GONE
        } else {
            binding.codeTv.visibility = View.VISIBLE
            binding.codeLayout.visibility = View.VISIBLE
        }
        binding.cancel.setDebouncedClickListener {
            toMain()
        }
        binding.getCode.setOnClickListener {
            if (TextUtils.isEmpty(binding.phone.text.toString())) {
                ToastUtils.toast("请输入手机号码")
                return@setOnClickListener
            } else if (!RegexUtils.isMobileExact(binding.phone.text.toString())) {
                ToastUtils.toast("手机号码输入异常")
                return@setOnClickListener
            }
            // Each click registers a new observer; success disables the button and starts the
            // countdown so another code cannot be requested until it finishes.
            viewModel.queryVerifyCode(binding.phone.text.toString()).observe(viewLifecycleOwner) {
                if (it.isNullOrEmpty()) {
                    ToastUtils.toast("已请求发送验证码")
                    binding.getCode.isEnabled = false
                    getCodeCountDown.start()
                } else if (TextUtils.isEmpty(it)) {
                    showTollSystemDisConnect()
                } else {
                    showCommonErrorDialog(it.toString())
                }
            }
        }
        binding.next.setOnClickListener {
            if (TextUtils.isEmpty(binding.phone.text.toString())) {
                ToastUtils.toast("请输入手机号码")
                return@setOnClickListener
            } else if (!RegexUtils.isMobileExact(binding.phone.text.toString())) {
                ToastUtils.toast("手机号码输入异常")
                return@setOnClickListener
            }
            // The code is required only for bindPhoneCode 15; in every other case the field text,
            // possibly empty, is still passed to bindPhone.
            if (viewModel.userInfo().bindPhoneCode == 15) {
                if (TextUtils.isEmpty(binding.code.text.toString())) {
                    ToastUtils.toast("请输入验证码")
                    return@setOnClickListener
                }
            }
            showLoading("正在绑定")
            viewModel.bindPhone(binding.phone.text.toString(), binding.code.text.toString()).observe(viewLifecycleOwner) {
                if (it.isNullOrEmpty()) {
                    hideLoading()
                    LogUtils.i("绑定手机成功")
                    if (needCancelCard) {
                        viewModel.userInfo().bindPhoneCancelCardRsp?.apply {
                            // return@observe below keeps this path from also falling into the
                            // temp-charge or pop-back routing.
                            viewModel.rechargeMoney(this).observe(viewLifecycleOwner) {
                                if (it.isNullOrEmpty()) {
                                    popComposeBack()
                                } else {
                                    showCommonErrorDialog(it.toString())
                                }
                            }
                        } ?: run {
                            LogUtils.i("消费券信息不存在")
                            showCommonErrorDialog("消费券信息不存在")
                        }
                        return@observe
                    }
                    val bean = MainDataModel.mainData
                    // Temp charge is chosen only for a non-member whose first store config has
                    // hasTempCharge not "-1" and isTollShowConfirm "-1", with OPEN_CARD_NORMAL on
                    // top of userSubIntent; TEMP_CHARGE is pushed before navigating. The !![0]
                    // access throws if storeConfList is null or empty.
                    if (!viewModel.userInfo().isMember && "-1" != bean.storeConfList!![0].hasTempCharge && "-1" == bean.storeConfList!![0].isTollShowConfirm
                        && (!viewModel.userInfo().userSubIntent.isEmpty()) && (viewModel.userInfo().userSubIntent.peek() == UserSubIntent.OPEN_CARD_NORMAL)) {
                        viewModel.pushUserSubIntent(UserSubIntent.TEMP_CHARGE)
                        navigateComposeToRoute("main_charge_select_package")
                    } else {
                        popComposeBack()
                    }
                } else {
                    hideLoading()
                    // For the TIAN_BO vendor, the "OPEN_CARD_WITH_TIME" result is routed to
                    // open-card package selection rather than shown as an error.
                    if (it == "OPEN_CARD_WITH_TIME" && viewModel.currentVendor == AuditRealNameVendor.TIAN_BO) {
                        navigateComposeToRoute("main_open_card_select_package")
                    } else {
                        if (TextUtils.isEmpty(it)) {
                            showTollSystemDisConnect()
                        } else {
                            // The dialog callback leaves the screen after the error is
                            // acknowledged.
                            showCommonErrorDialog(it.toString()) {
                                popComposeBack()
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs 60,000 ms with 1,000 ms ticks; integer division truncates, so 59,400 ms left shows
     * "59秒后获取".
     */
    private val getCodeCountDown = object : CountDownTimer(1000 * 60, 1000) {
        override fun onTick(millisUntilFinished: Long) {
            val second = millisUntilFinished / 1000
            LogUtils.d("获取验证码倒计时", "${second}秒后获取")
            binding.getCode.text = "${second}秒后获取"
        }

        // Restores the label and re-enables the button so a new code can be requested.
        override fun onFinish() {
            binding.getCode.text = "获取验证码"
            binding.getCode?.isEnabled = true
        }
    }

    override fun onStart() {
        super.onStart()
        Config.input = true
        Config.openEnter = true
    }

    /**
     * Clears the flags set in onStart and initView once the screen is no longer visible.
     */
    override fun onStop() {
        super.onStop()
        Config.input = false
        Config.openEnter = false
    }

    override fun onDestroyView() {
        // Cancelled before the view goes so later ticks do not write to the binding of a destroyed
        // view.
        getCodeCountDown.cancel()
        super.onDestroyView()
    }
}
