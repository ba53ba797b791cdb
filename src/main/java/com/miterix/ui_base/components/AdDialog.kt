/*
 * Shows a dialog with one image, loaded from a path and drawn with rounded corners, plus a close
 * button that dismisses it. initView reads adPath when the view is built, so setAdPath must be
 * called before the dialog is shown.
 */
package com.miterix.ui_base.components

import android.view.View

import coil.Coil
import coil.ImageLoader
import coil.request.ImageRequest
import coil.transform.RoundedCornersTransformation

import com.miterix.ui_base.R
import com.miterix.ui_base.base.BaseDialogFragment
import com.miterix.ui_base.databinding.DialogAdBinding

class AdDialog : BaseDialogFragment<DialogAdBinding>() {

    /**
     * Stays empty unless setAdPath runs first, and then the image request has that empty path as
     * its data.
     */
    private var adPath = ""

    override fun initView(view: View) {
        // 设置图片
        binding.adIv.apply {
            val loader: ImageLoader = Coil.imageLoader(context)
            val builder = ImageRequest.Builder(context).data(adPath).target(this)
            builder.transformations(RoundedCornersTransformation(8f))
            loader.enqueue(builder.build())
        }

        // 设置关闭按钮
        binding.closeIv.setOnClickListener {
            dismiss()
        }
    }

    override fun getLayoutID(): Int {
        return R.layout.dialog_ad
    }

    /**
     * Returns the same dialog so the call can be chained.
     */
    fun setAdPath(adPath: String): AdDialog {
        this.adPath = adPath
        return this
    }

    companion object : BaseDialogFragment.Single<AdDialog>(AdDialog::class.java, { AdDialog() })
}
