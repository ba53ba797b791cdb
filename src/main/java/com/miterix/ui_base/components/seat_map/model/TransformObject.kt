package com.miterix.ui_base.components.seat_map.model

/**
 * Position and rotation of one map item; missing translate entries are read as 0.
 */
data class TransformObject(
    val translate: List<Float>, // [x, y]
    val rotate: Double?         // radians, 为 null 时默认为 0
)
