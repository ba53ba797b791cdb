/*
 * Shows an error message with a five-second countdown. When the countdown ends, or when confirm is
 * tapped, the success callback runs and the dialog dismisses itself with state loss allowed. show
 * stores the message, which defaults to an ID-number length error, and the callback for initView
 * to read.
 */
package com.miterix.selfopencard.features.writeoffcard

import android.content.DialogInterface
import android.os.CountDownTimer
import android.view.View

import androidx.fragment.app.FragmentManager

import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.BaseDialogFragment
import com.miterix.selfopencard.databinding.DialogIdCardNumErrorBinding

class CancelErrorDialog : BaseDialogFragment<DialogIdCardNumErrorBinding>() {
    var success: () -> Unit = { }
    var errorMsg: String = ""
    val countDownTimer = object : CountDownTimer(5 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            success.invoke()
            dismissAllowingStateLoss()
        }
    }


    override fun initView(view: View) {
        countDownTimer.start()
        binding.msg.text = errorMsg
        binding.confirm.setOnClickListener {
            countDownTimer.cancel()
            success.invoke()
            dismissAllowingStateLoss()
        }
    }

    /**
     * Stopping the timer here covers every way the dialog can close, so success cannot run again
     * after the dialog is gone.
     */
    override fun onDismiss(dialog: DialogInterface) {
        countDownTimer.cancel()
        super.onDismiss(dialog)
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_id_card_num_error
    }


    /**
     * 显示提示
     */
    fun show(
        manager: FragmentManager,
        tag: String?,
        errorMsg: String = "身份证号长度错误，请确认后重新输入",
        success: () -> Unit
    ) {
        super.show(manager, tag)
        this.success = success
        this.errorMsg = errorMsg
    }

    override fun dialogWidth(): Float {
        return 0.53f
    }
}
