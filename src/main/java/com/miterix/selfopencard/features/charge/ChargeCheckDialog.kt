/*
 * Shows a message dialog and calls back to its caller when a five-second countdown ends or when
 * the cancel button is pressed, whichever happens first.
 */
package com.miterix.selfopencard.features.charge

import android.os.CountDownTimer
import android.view.View

import androidx.fragment.app.FragmentManager

import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.BaseDialogFragment
import com.miterix.selfopencard.databinding.DialogChargeCheckBinding

class ChargeCheckDialog : BaseDialogFragment<DialogChargeCheckBinding>() {
    var onSuccess: () -> Unit = {}
    var errmsg: String = ""
    /**
     * Runs for 5000 ms with 1000 ms ticks. The ticks do nothing; only the finish matters.
     */
    val countDownTimer = object : CountDownTimer(5 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {

        }

        override fun onFinish() {
            onSuccess.invoke()
        }
    }

    override fun dismiss() {
        // Cancelling here keeps onFinish from calling onSuccess after the dialog has been
        // dismissed.
        countDownTimer.cancel()
        super.dismiss()
    }

    override fun onDestroyView() {
        // Also cancels when the view is torn down, so a late finish does not fire after the view
        // is gone.
        countDownTimer.cancel()
        super.onDestroyView()
    }

    override fun getLayoutID(): Int = R.layout.dialog_charge_check
    override fun initView(view: View) {
        countDownTimer.start()
        binding.tips.text = errmsg
        binding.cancel.setOnClickListener {
            // Cancels first so that the timer's onFinish cannot call onSuccess a second time.
            countDownTimer.cancel()
            onSuccess.invoke()
        }
    }

    fun show(
        manager: FragmentManager,
        tag: String?,
        onSuccess: () -> Unit,
        errmsg: String
    ) {
        super.show(manager, tag)
        // The callback and the message are stored after super.show. initView reads errmsg, so both
        // must be set before the view is built.
        this.onSuccess = onSuccess
        this.errmsg = errmsg
    }

    override fun dialogWidth() = 0.55f
}
