/*
 * Groups parsed elements into separate seat, room and label lists.
 */
package com.miterix.ui_base.components.seat_map.parse

import com.miterix.ui_base.components.seat_map.model.Element

data class ElementsBucket(
    val seats: List<Element>,
    val rooms: List<Element>,
    val labels: List<Element>,
)
