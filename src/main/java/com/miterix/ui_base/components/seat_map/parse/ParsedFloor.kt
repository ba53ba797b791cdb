/*
 * Pairs the decoded floor data with its grouped elements.
 */
package com.miterix.ui_base.components.seat_map.parse

import com.miterix.ui_base.components.seat_map.model.SeatMapData

data class ParsedFloor(
    val seatMapData: SeatMapData,
    val elements: ElementsBucket,
)
