/*
 * Pairs nullable SeatOptions with a non-null list of ElementData entries.
 */
package com.miterix.ui_base.components.seat_map.model

data class SeatMapData(
    val baseOptions: SeatOptions?,
    val data: List<ElementData>
)
