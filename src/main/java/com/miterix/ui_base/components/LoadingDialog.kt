/*
 * Shows a loading message with a rotating banner in a dialog that a touch outside does not close.
 * The message is kept in a field so that it can be set before the view exists. setMessage updates
 * the field and also passes the change to runWithBinding.
 */
package com.miterix.ui_base.components

import android.view.View
import com.miterix.ui_base.R
import com.miterix.ui_base.base.BaseDialogFragment
import com.miterix.ui_base.databinding.DialogLoadingBinding
import com.miterix.ui_base.utils.view.bindAdLooper
import dagger.hilt.android.AndroidEntryPoint

@AndroidEntryPoint
class LoadingDialog
:
    BaseDialogFragment<DialogLoadingBinding>() {
    override val cancelOnTouchOutside: Boolean = false

    companion object :
            BaseDialogFragment.Single<LoadingDialog>(LoadingDialog::class.java, { LoadingDialog() })

    private var loadingText = "正在加载……"

    override fun getLayoutID(): Int = R.layout.dialog_loading

    override val cancelableBySystem: Boolean = true

    override fun initView(view: View) {
        // Because setMessage stores the text first, a message set before initView still appears
        // here.
        binding.loadingText.text = loadingText
        bindAdLooper(this, binding.banner.bannerImg, binding.banner.bannerImgBg, binding.banner.bannerVideo, "5")
    }

    fun setMessage(msg: String): LoadingDialog {
        loadingText = msg
        runWithBinding {
            this.loadingText.text = msg
        }
        // Returns the dialog so that calls can be chained.
        return this
    }

}
