/*
 * A string counts as numeric when it parses as a Long: "-12" passes, while digits beyond the Long
 * range fail.
 */
@file:JvmName("ToolsKt")

package com.miterix.shared.utils

fun String.isAllNum(): Boolean {
    return try {
        this.toLong()
        true
    } catch (e: Exception) {
        false
    }
}
