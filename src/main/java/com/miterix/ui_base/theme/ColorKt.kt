/*
 * Derives tinted background colors from icons and picks text and stroke colors by device.
 * extractDominantColor loads a drawable, samples it with Palette and returns its dominant color at
 * the given alpha. rememberOperationBackground caches that result per icon. The two config colors
 * are fixed once, from Build.MODEL.
 */
@file:JvmName("ColorKt")

package com.miterix.ui_base.theme

import android.content.Context
import android.os.Build
import androidx.annotation.DrawableRes
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.toBitmap
import androidx.palette.graphics.Palette
import com.miterix.shared.common.CommonConstants

/**
 * 提取图标主色（用于操作按钮的背景色）
 * 
 * @param context Context
 * @param iconRes 图标资源 ID
 * @param alpha 透明度（0.0f ~ 1.0f），默认 0.15f（15%）
 * @return 带透明度的主色
 */
fun extractDominantColor(
    context: Context,
    @DrawableRes iconRes: Int,
    alpha: Float = 0.15f
): Color {
    val icon = ContextCompat.getDrawable(context, iconRes)
    // An unloadable resource yields a fixed, fully opaque fallback, and alpha is ignored on this
    // path.
    if (icon == null) return Color(0xFFEFF3FB)

    val palette = Palette.from(icon.toBitmap()).generate()
    // This fallback is used when Palette finds no dominant swatch. The copy below then replaces
    // the color's own alpha, so 0.15f gives a 15% opaque tint.
    val dominantColor = palette.getDominantColor(0xFFCCCCCC.toInt())
    return Color(dominantColor).copy(alpha = alpha)
}

/**
 * 便捷方法：从 Composable 中提取主色
 */
@Composable
fun rememberOperationBackground(
    @DrawableRes iconRes: Int
): Color {
    val context = LocalContext.current
    // This is keyed only on iconRes, so the bitmap and palette work reruns only when the resource
    // id changes.
    return remember(iconRes) {
        extractDominantColor(context, iconRes)
    }
}

/**
 * 主色
 */
const val MainColor = 0xFF6AA5FF

/**
 * 背景底色
 */
const val SubColor = 0xFFFFFFFF

/**
 * 顶栏背景色
 */
const val headerBgColor = 0x4D000000

/**
 * 配置管理按钮的文本颜色
 */
const val OutlineButtonTextColor = 0xFF000000

/**
 * 配置管理文本的提示颜色
 */
val ConfigLabelTextColor = if (CommonConstants.LANDSCAPE_720_DEVICE_MODEL.contains(Build.MODEL)) {
    SubColor
} else if(CommonConstants.PORTRAIT_1080_DEVICE_MODEL.contains(Build.MODEL)) {
    OutlineButtonTextColor
} else if(CommonConstants.LANDSCAPE_1080_DEVICE_MODEL.contains(Build.MODEL)){
    SubColor
} else if(CommonConstants.PORTRAIT_720_DEVICE_MODEL.contains(Build.MODEL)) {
    OutlineButtonTextColor
} else {
    SubColor
}

/**
 * 输入框线条颜色
 */
val ConfigInputStrokeColor = if (CommonConstants.LANDSCAPE_720_DEVICE_MODEL.contains(Build.MODEL)) {
    SubColor
} else if(CommonConstants.PORTRAIT_1080_DEVICE_MODEL.contains(Build.MODEL)) {
    OutlineButtonTextColor
} else if(CommonConstants.LANDSCAPE_1080_DEVICE_MODEL.contains(Build.MODEL)){
    SubColor
} else if(CommonConstants.PORTRAIT_720_DEVICE_MODEL.contains(Build.MODEL)) {
    OutlineButtonTextColor
} else {
    SubColor
}
