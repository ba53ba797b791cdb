/*
 * Groups non-null settings: LayerInfo, colour and image strings, maximum size and seatScale.
 */
package com.miterix.ui_base.components.seat_map.model

data class SeatOptions(
    val layerInfo: LayerInfo,
    val backgroundColor: String,
    val maxWidth: Int,
    val maxHeight: Int,
    val bgImage: String,
    val seatScale: Float
)
