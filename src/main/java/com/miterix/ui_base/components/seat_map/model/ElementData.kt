/*
 * Groups an element's type, optional inner data, style and transform into one value.
 */
package com.miterix.ui_base.components.seat_map.model

data class ElementData(
    val type: String,
    val data: InnerData?,
    val style: Style,
    val transformObject: TransformObject,
)
