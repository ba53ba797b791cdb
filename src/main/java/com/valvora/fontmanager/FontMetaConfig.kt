/*
 * Holds one font's optional source string, its source kind, a variable-font flag and a default
 * weight as an immutable value.
 */
package com.valvora.fontmanager

internal data class FontMetaConfig(
    val fontSource: String?,
    val fontType: FontSourceTypeEnums,
    val isVariableFont:Boolean,
    val defaultFontWeight:FontWeightEnum
)
