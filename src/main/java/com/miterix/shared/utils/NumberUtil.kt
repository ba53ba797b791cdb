/*
 * Parses trimmed decimal or 0x/0X-prefixed hexadecimal text to a Long, returning 0 for null, blank
 * or invalid input. For example, "0x1F" gives 31, while "-0x1" gives 0.
 */
package com.miterix.shared.utils

object NumberUtil {
    @JvmStatic
    fun parseLong(value: String?): Long {
        if (value.isNullOrBlank()) return 0L
        return try {
            val cleaned = value.trim()
            if (cleaned.startsWith("0x", ignoreCase = true)) {
                // 16进制字符串
                cleaned.substring(2).toLong(16)
            } else {
                // 十进制字符串
                cleaned.toLong()
            }
        } catch (_: Exception) {
            0L
        }
    }
}
