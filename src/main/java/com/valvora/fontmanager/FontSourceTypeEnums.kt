/*
 * Names the kinds of place a font can be loaded from, and maps a text tag onto one of those kinds.
 */
package com.valvora.fontmanager

import java.util.Locale

enum class FontSourceTypeEnums {
    UNKNOW,ASSETS, RES, FILE;
    companion object {
        fun getFontSourceType(fontSourceType: String): FontSourceTypeEnums {
            // Matching ignores case under the root locale, so "assets" gives ASSETS; any other
            // text, including an empty string, falls back to UNKNOW.
            return when(fontSourceType.uppercase(Locale.ROOT)){
                "ASSETS" -> ASSETS
                "RES" -> RES
                "FILE" -> FILE
                else -> UNKNOW
            }
        }
    }
}
