/*
 * Holds a layer's integer width and height, plus lockChildMove as a string.
 */
package com.miterix.ui_base.components.seat_map.model

data class LayerInfo(
    val width: Int,
    val height: Int,
    val lockChildMove: String
)
