/*
 * Holds the details of one seat map element, and every field is nullable; status and bookingStatus
 * are typed Any?, so callers must check their runtime type before use.
 */
package com.miterix.ui_base.components.seat_map.model

data class InnerData(
    val id: String?,
    val boxName: String?,
    val computerName: String?,
    val content: String?,
    val number: String?,
    val userName: String?,
    val status: Any?,
    val bookingStatus: Any?,
    val cpuInfo: String?,
    val gpuInfo: String?,
    val ramInfo: String?,
    val direction: String?,
    val notSmoking: Boolean?,
    val exitPercent: String?,
    val suffix: String?
)
