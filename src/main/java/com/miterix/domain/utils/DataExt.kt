/*
 * Masks personal strings for display. Both extensions treat null as empty and return it unchanged,
 * then swap inner characters for asterisks, mostly keeping the original length.
 */
package com.miterix.domain.utils

/**
 * file ：DataExt.kt
 * desc ：脱敏工具
 */

/**
 * 用户名脱敏工具，参数为空时返回""
 */
fun String?.getDealName(): String {
    val content = this ?: ""
    return if (content.isEmpty()) {
        content
    } else when (content.length) {
        1 -> {
            "*"
        }
        2 -> {
            content[0] + "*"
        }
        else -> {
            // The first and last characters are kept, so "Alice" becomes "A***e".
            content.first() + "*".repeat(content.length - 2) + content.last()
        }
    }
}

fun String?.getDealIdCard(): String {
    val id = this ?: ""
    if (id.isEmpty()) {
        return id
    }
    var authCode = id
    authCode = when (authCode.length) {
        1 -> {
            "$authCode*"
        }
        2 -> {
            authCode[0] + "*"
        }
        else -> {
            // Inputs longer than ten keep six leading and four trailing characters, so 18
            // characters give 8 asterisks.
            if (id.length > 10) {
                val startIndex = authCode.substring(0, 6)
                val endIndex = authCode.substring(authCode.length - 4)
                "$startIndex${"*".repeat(authCode.length - 10)}$endIndex"
            } else {
                authCode.first() + "*".repeat(authCode.length - 2) + authCode.last()
            }
        }
    }
    return authCode
}
