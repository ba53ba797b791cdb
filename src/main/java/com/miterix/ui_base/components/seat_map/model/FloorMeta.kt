/*
 * Pairs a floor's index and name with its CwdrSeatMapDataBody model.
 */
package com.miterix.ui_base.components.seat_map.model

import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody

data class FloorMeta(
    val index: Int,
    val name: String,
    val model: CwdrSeatMapDataBody,
)
