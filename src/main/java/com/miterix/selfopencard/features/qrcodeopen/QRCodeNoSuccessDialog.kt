/*
 * Shows an error message in a dialog and calls the onSuccess callback once the user taps confirm
 * or a five-second countdown runs out. show calls super.show before storing the callback and
 * message, so initView only sees them if the view is built after show returns.
 */
package com.miterix.selfopencard.features.qrcodeopen

import android.os.CountDownTimer
import android.view.View
import androidx.fragment.app.FragmentManager
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.BaseDialogFragment
import com.miterix.selfopencard.databinding.DialogNocardNosuccessBinding

class QRCodeNoSuccessDialog :BaseDialogFragment<DialogNocardNosuccessBinding>() {

    var onSuccess :()->Unit = {}
    var errmsg = ""
    override fun initView(view: View) {
        // The timer starts with the view; confirm cancels it first so onSuccess does not fire a
        // second time from onFinish.
        countDownTimer.start()
        binding.msg.text = errmsg
        binding.confirm.setOnClickListener {
            countDownTimer.cancel()
            onSuccess()
        }
    }


    override fun onDestroyView() {
        // Cancelling here keeps a pending onFinish from calling onSuccess after the view is gone.
        countDownTimer.cancel()
        super.onDestroyView()
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_nocard_nosuccess
    }

    override fun dialogWidth(): Float {
        return 0.41f
    }

    // 倒计时结束后自动回调
    val countDownTimer = object : CountDownTimer(5000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        // With 5000 ms total and 1000 ms ticks that do nothing, this runs about five seconds after
        // start unless cancelled.
        override fun onFinish() {
            onSuccess()
        }
    }
    fun show(
        manager: FragmentManager,
        tag: String?,
        onSuccess: () -> Unit,
        errmsg: String,
    ) {
        super.show(manager, tag)
        this.onSuccess = onSuccess
        this.errmsg = errmsg
    }
}
