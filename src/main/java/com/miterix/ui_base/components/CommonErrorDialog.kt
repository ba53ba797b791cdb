package com.miterix.ui_base.components

import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView

import com.miterix.ui_base.R
import com.miterix.ui_base.base.BaseDialogFragment
import com.miterix.ui_base.databinding.DialogCommonErrorBinding

/**
 * 通用错误提示弹框：显示 errorMsg，点“确定”关闭
 */
class CommonErrorDialog : BaseDialogFragment<DialogCommonErrorBinding>() {

    /**
     * Read in initView, so it must be set before the dialog is shown.
     */
    var errorMsg = ""

    override fun initView(view: View) {
        val root = view as LinearLayout
        root.removeAllViews()
        root.gravity = Gravity.CENTER
        root.addView(TextView(view.context).apply {
            text = errorMsg
            gravity = Gravity.CENTER
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
        root.addView(Button(view.context).apply {
            text = "确定"
            setOnClickListener { dismiss() }
        }, LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT))
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_common_error
    }

    companion object : BaseDialogFragment.Single<CommonErrorDialog>(CommonErrorDialog::class.java, { CommonErrorDialog() })
}
