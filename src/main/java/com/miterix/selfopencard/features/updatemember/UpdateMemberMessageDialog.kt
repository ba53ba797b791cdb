/*
 * Shows a message dialog that calls onSuccess either when a five-second countdown started in
 * initView ends or when confirm is tapped, which cancels the countdown first. The dialog never
 * dismisses itself and leaves that to the callback. onDestroyView stops the timer so it cannot
 * fire after the view is gone.
 */
package com.miterix.selfopencard.features.updatemember

import android.os.CountDownTimer
import android.view.View

import androidx.fragment.app.FragmentManager

import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.BaseDialogFragment
import com.miterix.selfopencard.databinding.DialogNocardNosuccessBinding

class UpdateMemberMessageDialog : BaseDialogFragment<DialogNocardNosuccessBinding>() {
    var onSuccess: () -> Unit = {}
    var errmsg: String = ""
    val countDownTimer = object : CountDownTimer(5 * 1000, 1000) {
        override fun onTick(millisUntilFinished: Long) {
        }

        override fun onFinish() {
            onSuccess.invoke()
        }
    }

    override fun initView(view: View) {
        countDownTimer.start()
        binding.msg.text = errmsg
        binding.confirm.setOnClickListener {
            countDownTimer.cancel()
            onSuccess.invoke()
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_nocard_nosuccess
    }

    override fun onDestroyView() {
        countDownTimer.cancel()
        super.onDestroyView()
    }


    /**
     * 显示提示
     */
    fun show(
        manager: FragmentManager,
        tag: String?,
        onSuccess: () -> Unit,
        errmsg: String
    ) {
        // The fields can be set after super.show because the fragment transaction runs later, so
        // initView still reads these values.
        super.show(manager, tag)
        this.onSuccess = onSuccess
        this.errmsg = errmsg
    }

    override fun dialogWidth(): Float {
        return 0.41f
    }
}
