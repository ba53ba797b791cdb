/*
 * Holds a button's geometry: height, minimum width, corner radius, text size in pixels, icon sizes
 * and gap.
 */
package com.miterix.ui_base.components

import androidx.compose.ui.unit.Dp

internal data class KioskButtonSpec(
    val height: Dp,
    val minWidth: Dp,
    val radius: Dp,
    val textSizePx: Int,
    val iconSize: Dp,
    val iconBoxSize: Dp,
    val gap: Dp
)
