/*
 * One home menu entry: type key, two labels and icon resource id.
 */
package com.miterix.mvi.main

data class HomeMenuUiModel(
    val type: String,
    val label: String,
    val labelEn: String,
    val iconResId: Int
)
