/*
 * Loads ad images into an ImageView through Coil's shared image loader, and picks a loading
 * drawable based on the device model. loadAd clears the view first. For a blank URL it shows the
 * fallback at once; otherwise it queues an asynchronous request that writes into the view.
 */
package com.miterix.ui_base.utils.image

import android.os.Build
import android.widget.ImageView
import androidx.annotation.DrawableRes
import coil.Coil
import coil.request.ImageRequest
import com.miterix.shared.common.CommonConstants
import com.miterix.ui_base.R

fun ImageView.loadAd(
    url: String,
    fallback : Int = R.drawable.ad_loading,
    error: Int = R.drawable.ad_loading,
    placeholder: Int? = null,
    builder: ImageRequest.Builder.() -> Unit = {},
) {
    // Clearing first keeps the previous image from staying on screen while the new request is
    // pending.
    this.setImageDrawable(null)
    if (url.isBlank()) {
        this.setImageResource(fallback)
        return
    }
    val loader = Coil.imageLoader(this.context)
    // 构造请求
    val request = ImageRequest.Builder(this.context)
        .data(url)
        .target(this)
        .apply {
            placeholder?.let { placeholder(it) }
            // 错误或者空白图
            fallback(fallback)
            error(error)
        }
        .apply(builder)
        .build()
    // enqueue returns at once; Coil applies the placeholder, then the result or the error
    // drawable, to this view.
    loader.enqueue(request)
}


/* ---------- 根据设备型号自动选占位图 ---------- */
@DrawableRes
fun getPlaceholderLoadingImg(useImg:String = "1"): Int {
    // ① 先看 MODEL 是否属于 720 横屏设备
    if (Build.MODEL in CommonConstants.LANDSCAPE_720_DEVICE_MODEL) {
        return R.drawable.ad_loading
    }
    if (Build.MODEL in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL) {
        return R.drawable.ad_loading
    }
    // A model in neither list gets this image only when useImg is "4"; with the default "1" the
    // portrait image is returned.
    if (useImg == "4") {
        return R.drawable.ad_loading
    }
    // ② 默认返回竖屏占位图
    return R.drawable.ad_loading_portrait
}
