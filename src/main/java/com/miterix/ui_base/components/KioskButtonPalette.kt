/*
 * Groups the background brush with the border, content and icon-box colors of one button style.
 */
package com.miterix.ui_base.components

import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color

internal data class KioskButtonPalette(
    val background: Brush,
    val border: Color,
    val content: Color,
    val iconBox: Color
)
