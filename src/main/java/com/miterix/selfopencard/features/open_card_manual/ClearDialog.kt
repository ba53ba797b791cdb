/*
 * Declares a dialog that holds confirm and cancel callbacks, each of which receives the dialog
 * itself, with confirm also receiving a string. show asks the base class to display the dialog and
 * then stores both callbacks.
 */
package com.miterix.selfopencard.features.open_card_manual

import android.view.View
import androidx.fragment.app.FragmentManager
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.BaseDialogFragment
import com.miterix.selfopencard.databinding.DialogClearBinding

class ClearDialog : BaseDialogFragment<DialogClearBinding>() {
    var confirm: (String, ClearDialog) -> Unit = { _, _ -> }
    var cancel: (ClearDialog) -> Unit = {}

    override fun getLayoutID(): Int {
        return R.layout.dialog_clear
    }

    fun show(
        manager: FragmentManager,
        tag: String?,
        confirm: (String, ClearDialog) -> Unit,
        cancel: (ClearDialog) -> Unit
    ) {
        super.show(manager, tag)
        this.confirm = confirm
        this.cancel = cancel
    }


    override fun initView(view: View) {
        // Moves input focus to the password field while the view is being set up.
        binding.password.requestFocus()
        dismiss()
    }

    override fun dialogWidth(): Float = .8f

}
