/*
 * Drives an on-screen keypad that builds a recharge amount as text in chargeNum, then checks it
 * and passes a ChargePackageModel to the "main_scan_qr_charge" route. Each click edits the text.
 * Shared tail steps then cap the amount at 10000, rebuild hasPoint and afterPointNum from the
 * text, and save it through composeBridgeViewModel so the amount survives a rebuilt view. Branches
 * that return early skip that tail. The package list lives in the global DomainConfig.packageData,
 * which pay reads for matching; initView must run before any click because it sets binding.
 */
package com.miterix.selfopencard.features.charge

import android.os.Bundle
import android.view.View
import androidx.fragment.app.viewModels
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.feature.charge.ChargeViewModel
import com.miterix.feature.realname.session.UserIntent
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.HiltBaseFragment
import com.miterix.selfopencard.databinding.FragmentChargeCustomNumBinding
import com.miterix.shared.utils.toast.ToastUtils
import dagger.hilt.android.AndroidEntryPoint

/**
 * Custom-amount screen that handles all fourteen of its keys itself through onClick.
 */
@AndroidEntryPoint
class ChargeCustomNumFragment : HiltBaseFragment(),
    View.OnClickListener {

    /**
     * True while the text holds a decimal point. Together with afterPointNum, it limits input to
     * one digit after the point.
     */
    private var hasPoint = false
    /**
     * True once a digit follows the point, as in "12.5". Digit keys then do nothing.
     */
    private var afterPointNum = false
    private lateinit var binding: FragmentChargeCustomNumBinding
    /**
     * Scoped to this fragment. Only its userInfo() is read, for the time-package fee, member
     * status and intent.
     */
    private val viewModel: ChargeViewModel by viewModels()

    override fun getLayoutId(): Int {
        return R.layout.fragment_charge_custom_num
    }

    override fun initView(view: View) {
        binding = FragmentChargeCustomNumBinding.bind(view)
        // Restore runs first, so a saved amount replaces the layout's initial text before any
        // click.
        restoreCustomChargeAmount()
        // A list already held in the global is kept. The "data" argument is used only when none is
        // set, and the global stays null if the argument is missing or not a list.
        if (DomainConfig.packageData == null) {
            DomainConfig.packageData =
                arguments?.getSerializable("data") as? MutableList<ChargePackageModel>
        }
        binding.one.setOnClickListener(this)
        binding.two.setOnClickListener(this)
        binding.three.setOnClickListener(this)
        binding.four.setOnClickListener(this)
        binding.five.setOnClickListener(this)
        binding.six.setOnClickListener(this)
        binding.seven.setOnClickListener(this)
        binding.eight.setOnClickListener(this)
        binding.nine.setOnClickListener(this)
        binding.zero.setOnClickListener(this)
        binding.point.setOnClickListener(this)
        binding.delete.setOnClickListener(this)
        binding.pay.setOnClickListener(this)
        binding.cancel.setOnClickListener(this)
    }

    override fun onClick(view: View?) {
        // Clearing the placeholder on every click, including pay and cancel, lets each branch
        // treat the text as the bare amount.
        if (binding.chargeNum.text.toString() == AMOUNT_PLACEHOLDER) {
            binding.chargeNum.text = ""
        }
        when (view?.id) {
            // Every digit key follows the same rule: it is refused once a digit sits after the
            // point, otherwise it is appended, and the first digit after a point sets
            // afterPointNum. So "12.5" ignores further digits, while leading zeros such as "007"
            // are accepted and parse as 7.
            R.id.one -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "1"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.two -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "2"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.three -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "3"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.four -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "4"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.five -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "5"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.six -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "6"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.seven -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "7"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.eight -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "8"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.nine -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "9"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.zero -> {
                if (afterPointNum && hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "0"
                if (hasPoint && !afterPointNum) {
                    afterPointNum = true
                }
            }
            R.id.point -> {
                // A point needs a digit before it, and only one point is allowed.
                if (binding.chargeNum.text.isEmpty()) {
                    return
                }
                if (hasPoint) {
                    return
                }
                binding.chargeNum.text = binding.chargeNum.text.toString() + "."
                hasPoint = true
            }
            // Removes the last character, then sets the flags from what remains. "12.5" becomes
            // "12." with hasPoint true and afterPointNum false, and emptying the text brings back
            // the placeholder. syncDecimalStateFromInput recomputes the same flags afterwards.
            R.id.delete -> if (binding.chargeNum.text.isNotEmpty()) {
                val text: CharSequence = binding.chargeNum.text.toString()
                binding.chargeNum.text = text.subSequence(0, binding.chargeNum.text.toString().length - 1)
                if (!binding.chargeNum.text.contains(".")) {
                    hasPoint = false
                } else {
                    hasPoint = true
                    afterPointNum = false
                }
                if (binding.chargeNum.text.isEmpty()) {
                    binding.chargeNum.text = AMOUNT_PLACEHOLDER
                }
            } else {
                binding.chargeNum.text = AMOUNT_PLACEHOLDER
            }
            // Cancel leaves the screen, but the tail steps below still run and save the current
            // amount.
            R.id.cancel -> popComposeBack()
            R.id.pay -> {
                // Stays disabled while the checks run. Each failing check re-enables it before
                // returning, and so does the success path.
                binding.pay.isEnabled = false
                if (binding.chargeNum.text.toString().isEmpty() || binding.chargeNum.text.toString() == AMOUNT_PLACEHOLDER) {
                    ToastUtils.toast("请输入充值金额！")
                    binding.pay.isEnabled = true
                    return
                }
                // Text such as "12." still parses, as 12.0. "0" or "0.0" is rejected here.
                if (binding.chargeNum.text.toString().toDouble() < 0.1) {
                    ToastUtils.toast("输入金额不能小于0.1！")
                    binding.pay.isEnabled = true
                    return
                }
                //包时段充值金额判断
                if (viewModel.userInfo().isOpenCardWithTime){
                    // With a time package, the amount must reach userInfo().fixedFee. For example,
                    // a fee of 30 rejects 25.
                    if (binding.chargeNum.text.toString().toDouble() < viewModel.userInfo().fixedFee.toFloat()){
                        showCommonErrorDialog(
                            "当前充值金额小于包时段金额，请重新选择"
                        ) { commonErrorDialog?.dismiss() }
                        binding.pay.isEnabled = true
                        return
                    }
                }
                // Store minimums come from the first store config only. Non-members outside the
                // create-member intent are held to tempMinimumM, with null meaning 0.0; everyone
                // else is held to membminimumM.
                if (MainDataModel.mainData.storeConfList!=null){
                    if (viewModel.userInfo().userIntent.peek()!=UserIntent.CREATE_MEMBER&&!viewModel.userInfo().isMember){
                        if ((MainDataModel.mainData.storeConfList!![0].tempMinimumM ?: 0.0) > binding.chargeNum
                                .text
                                .toString()
                                .toDouble()) {
                            ToastUtils.toast(
                                "充值金额必须大于" + (MainDataModel.mainData.storeConfList!![0]
                                    .tempMinimumM ?: 0.0) + "元!"
                            )
                            binding.pay.isEnabled=true
                            return
                        }
                    }else{
                        // The minimum is compared with its fraction, so 50.9 is checked as 50.9.
                        if (MainDataModel.mainData.storeConfList!![0]
                                .membminimumM?.toDouble()!! > binding.chargeNum.text.toString().toDouble()
                        ) {
                            ToastUtils.toast(
                                "充值金额必须大于" + MainDataModel.mainData.storeConfList!![0]
                                    .membminimumM?.toDouble()!! + "元!"
                            )
                            binding.pay.isEnabled=true
                            return
                        }
                    }
                }
                // The package is chosen in three passes, and the first match wins.
                val bundle = Bundle()
                val chargeMoney: Double = binding.chargeNum.text.toString().toDouble()
                var model: ChargePackageModel? = null
                // Pass one: the first scale-reward package in list order whose rechargeMoney the
                // amount reaches yields a fresh model whose reward equals the amount. For example,
                // a 100 package with 150 entered gives recharge 150 and reward 150.
                for (modelTemp in DomainConfig.packageData.orEmpty()) {
                    if (modelTemp.IsScaleReward) {
                        if (chargeMoney >= modelTemp.rechargeMoney) {
                            model = ChargePackageModel()
                            model.rechargeMoney = binding.chargeNum.text
                                .toString().toDouble()
                            model.rewardMoney = binding.chargeNum.text
                                .toString().toDouble()
                            model.style = "custom"
                            break
                        }
                    }
                }
                if (model == null) {
                    // Pass two: an exact Double match on rechargeMoney reuses the list's own
                    // object, so the style set here stays on the shared entry in
                    // DomainConfig.packageData. Members get "custom" unless the first store's
                    // swRule is "-1", and a missing store list counts as not "-1".
                    for (modelTemp in DomainConfig.packageData.orEmpty()) {
                        if (modelTemp.rechargeMoney == chargeMoney) {
                            model = modelTemp
                            if (MainDataModel.mainData.storeConfList?.get(0)?.swRule != "-1" && viewModel.userInfo().isMember
                            ) {
                                model.style = "custom"
                            } else {
                                model.style = "meal"
                            }
                            break
                        }
                    }
                }
                // Pass three: with packages 50 (reward 5) and 100 (reward 15), entering 80 gives
                // reward 5 and entering 30 gives 0.0.
                if (model == null) {
                    model = ChargePackageModel()
                    model.rechargeMoney =
                        binding.chargeNum.text.toString().toDouble()
                    model.rewardMoney = 0.0
                    // reward of the largest package not above the entered amount
                    model.rewardMoney = DomainConfig.packageData.orEmpty()
                        .filter { it.rechargeMoney <= model.rechargeMoney }
                        .maxByOrNull { it.rechargeMoney }
                        ?.rewardMoney ?: 0.0
                    model.style = "custom"
                }
                bundle.putSerializable("data", model)
                binding.pay.isEnabled = true
                // Nothing returns after navigating, so the cap check and save below still run with
                // the entered amount.
                navigateComposeToRoute("main_scan_qr_charge", bundle)
            }
        }
        // Reached by every branch that did not return. When the amount passes 10000, the character
        // just typed is removed: "10000" plus "0" becomes "100000" and is cut back, while "10000"
        // itself is allowed.
        if (overPrice()) {
            ToastUtils.toast("充值金额不可大于10000元")
            val text = binding.chargeNum.text.toString()
            binding.chargeNum.text = text.subSequence(0, binding.chargeNum.text.toString().length - 1)
            binding.pay.isEnabled = true
        }
        // The flags are rebuilt from the final text, so they also match after the cap trim or a
        // delete.
        syncDecimalStateFromInput()
        saveCustomChargeAmount()
    }

    /**
     * Returns false for empty text or the placeholder. Otherwise it parses the text, so "12."
     * counts as 12.0.
     */
    private fun overPrice(): Boolean {
        if (binding.chargeNum.text.isNotEmpty()) {
            if (binding.chargeNum.text.toString() != AMOUNT_PLACEHOLDER) {
                return binding.chargeNum.text
                    .toString()
                    .toDouble() > 10000
            }
        }
        return false
    }

    private fun restoreCustomChargeAmount() {
        // A missing bridge view model or a blank saved value leaves the layout text untouched.
        val savedAmount = composeBridgeViewModel()?.getCustomChargeAmount().orEmpty()
        if (savedAmount.isNotBlank()) {
            binding.chargeNum.text = savedAmount
            syncDecimalStateFromInput()
        }
    }

    /**
     * Stores an empty string in place of the placeholder, so restore does not load the placeholder
     * as an amount.
     */
    private fun saveCustomChargeAmount() {
        val amount = binding.chargeNum.text.toString()
        composeBridgeViewModel()?.saveCustomChargeAmount(
            if (amount.isBlank() || amount == AMOUNT_PLACEHOLDER) "" else amount
        )
    }

    /**
     * With no point, substringAfter returns the empty default. "12" gives false, false; "12."
     * gives true, false; "12.5" gives true, true.
     */
    private fun syncDecimalStateFromInput() {
        val amount = binding.chargeNum.text.toString()
        hasPoint = amount.contains(".")
        afterPointNum = amount.substringAfter(".", "").isNotEmpty()
    }

    companion object {
        /**
         * Shown when no amount is entered. onClick, overPrice and saveCustomChargeAmount compare
         * it by exact text, so changing it here keeps all those checks in step.
         */
        private const val AMOUNT_PLACEHOLDER = "请输入金额"
    }
}
