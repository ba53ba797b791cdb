/*
 * Compares dotted version strings one segment at a time and reports whether the current version is
 * lower than the network version.
 */
package com.miterix.shared.utils

import kotlin.jvm.JvmStatic

object VersionUtils {
    @JvmStatic
    fun isVersionLow(curVersion: String, netVersion: String): Boolean {
        if (curVersion == netVersion) return false

        val currentParts = curVersion.split(".")
        val networkParts = netVersion.split(".")

        val maxLength = maxOf(currentParts.size, networkParts.size)

        for (i in 0 until maxLength) {
            // A missing or non-numeric segment counts as 0. So "1.2" against "1.2.1" is low, while
            // "1.2" against "1.2.0" is treated as equal.
            val currentNum = currentParts.getOrNull(i)?.toIntOrNull() ?: 0
            val networkNum = networkParts.getOrNull(i)?.toIntOrNull() ?: 0

            when {
                currentNum < networkNum -> return true  // 低于服务器版本
                currentNum > networkNum -> return false // 高于服务器版本
                // 相等则继续比较下一段
            }
        }

        return false  // 完全相同
    }
}
