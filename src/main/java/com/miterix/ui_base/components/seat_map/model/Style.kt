/*
 * Holds styling values, all as strings; only transform is required, and every other property may
 * be null.
 */
package com.miterix.ui_base.components.seat_map.model

data class Style(
    val transform: String,
    val width: String?,
    val height: String?,
    val backgroundColor: String?,
    val fontSize: String?,
    val fontColor: String?,
    val color: String?,
    val borderColor: String?,
    val borderWidth: String?
)
