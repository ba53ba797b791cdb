/*
 * Builds a non-cancelable DialogX custom dialog that shows a message and a cancel button. The
 * companion show stores the text and the cancel callback on the binder before calling
 * CustomDialog.show, and onBind later copies them into the inflated layout.
 */
package com.miterix.selfopencard.features.writeoffcard

import android.view.View

import com.kongzue.dialogx.dialogs.CustomDialog
import com.kongzue.dialogx.interfaces.OnBindView
import com.miterix.selfopencard.R
import com.miterix.selfopencard.databinding.DialogNewWriteOffCardCheckBinding

class NewWriteOffCardCheckDialog : OnBindView<CustomDialog>(R.layout.dialog_new_write_off_card_check) {
    companion object {
        fun show(msg: String, cancelClick: () -> Unit = {}): CustomDialog {
            val dialog= NewWriteOffCardCheckDialog()
            dialog.setLoadingText(msg)
            dialog.setOnCancelListener {
                cancelClick.invoke()
            }
            // setCancelable(false) stops back presses and outside taps from closing the dialog, so
            // only the cancel button or a dismiss on the returned dialog closes it.
            return CustomDialog.show(dialog).setCancelable(false)
        }
    }

    override fun onBind(dialog: CustomDialog, v: View) {
        DialogNewWriteOffCardCheckBinding.bind(v).apply {
            cancel.setOnClickListener {
                cancelClick.invoke()
                dialog.dismiss()
            }
            msg.text=this@NewWriteOffCardCheckDialog.msg
        }
    }

    private var msg: String = ""
    fun setLoadingText(msg : String) {
        this.msg = msg
    }
    private var cancelClick: () -> Unit = {}
    fun setOnCancelListener(cancelClick: () -> Unit) {
        this.cancelClick = cancelClick
    }
}
