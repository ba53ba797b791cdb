/*
 * Declares a dialog with a fixed layout and no behaviour of its own. initView sets nothing up, so
 * the dialog only shows its layout.
 */
package com.miterix.selfopencard.features.open_card_manual

import android.view.View
import com.miterix.selfopencard.R
import com.miterix.selfopencard.base.BaseDialogFragment
import com.miterix.selfopencard.databinding.DialogNocardTimeoutBinding

class NoCardTimeoutDialog : BaseDialogFragment<DialogNocardTimeoutBinding>() {
    override fun getLayoutID() = R.layout.dialog_nocard_timeout

    override fun dialogWidth(): Float = .8f
    override fun initView(view: View) {
    }
}
