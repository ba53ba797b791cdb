/*
 * Shows a message dialog with one confirm button that runs a callback from the caller and then
 * closes. show stores the callback and the message text.
 */
package com.miterix.selfopencard.features.open_card_manual

import android.view.View
import androidx.fragment.app.FragmentManager
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.BaseDialogFragment
import com.miterix.selfopencard.databinding.DialogNocardNosuccessBinding

class NoCardNoSuccessDialog : BaseDialogFragment<DialogNocardNosuccessBinding>() {
    var onSuccess: () -> Unit = {}
    var errmsg: String = ""
    override fun getLayoutID() = R.layout.dialog_nocard_nosuccess
    override fun initView(view: View) {
        // The message is whatever errmsg holds at the moment initView runs.
        binding.msg.setText(errmsg)
        binding.confirm.setOnClickListener {
            onSuccess()
            this.dismiss()
        }

    }

    /**
     * If no callback is given, confirm just dismisses the dialog.
     */
    fun show(manager: FragmentManager, tag: String?, onSuccess: () -> Unit = { this.dismiss() }, msg: String) {
        super.show(manager, tag)
        this.onSuccess = onSuccess
        this.errmsg = msg
    }

    override fun dialogWidth(): Float = .41f
}
