/*
 * Describes a background as plain data in one of four variants: a solid color, a vertical or
 * horizontal gradient, or a drawable resource. The gradient variants check their colors when built
 * and make a Compose brush on request.
 */
package com.miterix.ui_base.theme

import androidx.annotation.DrawableRes
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

/**
 * 背景样式描述（纯数据，不依赖 Android View），可跨 layer 传递。
 */
sealed class BackgroundStyle {

    data class Solid(val color: Color) : BackgroundStyle()

    data class VerticalGradient(val colors: List<Color>) : BackgroundStyle() {
        init {
            // Building with zero or one color throws IllegalArgumentException, so brush() always
            // gets at least two stops.
            require(colors.size >= 2) { "VerticalGradient 至少需要 2 个颜色" }
        }

        fun brush(): Brush = Brush.verticalGradient(colors)
    }

    data class HorizontalGradient(val colors: List<Color>) : BackgroundStyle() {
        init {
            require(colors.size >= 2) { "HorizontalGradient 至少需要 2 个颜色" }
        }

        fun brush(): Brush = Brush.horizontalGradient(colors)
    }

    data class Image(@DrawableRes val resId: Int) : BackgroundStyle()
}
