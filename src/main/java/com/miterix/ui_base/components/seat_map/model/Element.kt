/*
 * Describes one seat-map element: kind, placement, size, rotation and optional status, hardware,
 * color and font values.
 */
package com.miterix.ui_base.components.seat_map.model

/**
 * Only type, name and geometry are required; rotation defaults to 0, fontSize 16, seatScale 1, all
 * others null.
 */
data class Element(
    val type: String,
    val name: String?,
    val x: Float,
    val y: Float,
    val width: Float,
    val height: Float,
    val rotation: Float = 0f,
    val status: Int? = null,
    val bookingStatus: Int? = null,
    val cpuInfo: String? = null,
    val gpuInfo: String? = null,
    val ramInfo: String? = null,
    val suffix: String? = null,
    val direction: String? = null,
    val notSmoking: Boolean? = null,
    val exitPercent: String? = null,
    val backgroundColor: Int? = null,
    val boarderColor: Int? = null,
    val fontColor: Int? = null,
    val fontSize: Float = 16f,
    val seatScale: Float = 1f,
)
