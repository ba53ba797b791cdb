/*
 * Shows a two-button dialog in which the charge button and the cancel button each run a callback
 * from the caller and then close the dialog. Callers pass both callbacks through show.
 */
package com.miterix.selfopencard.features.newmember

import android.view.View
import androidx.fragment.app.FragmentManager
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.BaseDialogFragment
import com.miterix.selfopencard.databinding.DialogRegisterNeedChargeBinding

class RegisterNeedChargeDialog : BaseDialogFragment<DialogRegisterNeedChargeBinding>() {
    var onCharge: () -> Unit = {}
    var onCancel: () -> Unit = {}
    override fun getLayoutID() = R.layout.dialog_register_need_charge
    override fun initView(view: View) {
        // The listeners read the callback properties only when a button is clicked, so values that
        // show assigns after super.show still apply.
        binding.charge.setOnClickListener {
            onCharge()
            this.dismiss()
        }
        binding.cancel.setOnClickListener {
            onCancel()
            this.dismiss()
        }

    }

    /**
     * If the caller gives no cancel action, cancel just dismisses this dialog.
     */
    fun show(
        manager: FragmentManager,
        tag: String?,
        onCharge: () -> Unit,
        onCancel: () -> Unit = { this.dismiss() }
    ) {
        super.show(manager, tag)
        this.onCharge = onCharge
        this.onCancel = onCancel
    }

    override fun dialogWidth(): Float = .41f
}
