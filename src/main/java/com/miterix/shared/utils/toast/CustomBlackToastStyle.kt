/*
 * Toast style that uses larger text and padding on the device models listed in the shared
 * constants, and smaller values on every other model. The sizes are chosen once at construction
 * from Build.MODEL. Each getter call converts them to pixels against the given context's display
 * metrics, text as sp and padding as dp.
 */
package com.miterix.shared.utils.toast

import android.content.Context
import android.os.Build
import android.util.TypedValue
import com.hjq.toast.style.BlackToastStyle
import com.miterix.shared.common.CommonConstants

class CustomBlackToastStyle : BlackToastStyle() {

    private val textSize: Float
    private val horizontalPadding: Float
    private val verticalPadding: Float

    init {
        var fontSize: Float = 0f
        var widthPadding: Float = 0f
        var heightPadding: Float = 0f
        // A model in any of the three lists gets 24sp text, 41dp horizontal padding and 27dp
        // vertical padding. Every other model gets 14, 24 and 16.
        when (android.os.Build.MODEL) {
            in CommonConstants.PORTRAIT_1080_DEVICE_MODEL,
            in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL,
            in CommonConstants.PORTRAIT_720_DEVICE_MODEL,
                -> {
                fontSize = 24f
                widthPadding = 41f
                heightPadding = 27f
            }

            else -> {
                fontSize = 14f
                widthPadding = 24f
                heightPadding = 16f
            }
        }
        textSize = fontSize
        horizontalPadding = widthPadding
        verticalPadding = heightPadding
    }

    override fun getTextSize(context: Context?): Float {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_SP,
            textSize,
            context!!.resources.displayMetrics
        )
    }

    override fun getHorizontalPadding(context: Context): Int {
        // toInt() truncates the pixel value. For example, 41dp at density 1.5 is 61.5, returned as
        // 61.
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            horizontalPadding,
            context.resources.displayMetrics
        ).toInt()
    }

    override fun getVerticalPadding(context: Context): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            verticalPadding,
            context.resources.displayMetrics
        ).toInt()
    }
}
