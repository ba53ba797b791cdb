/*
 * Probes for root by running su, and checks whether a file exists, falling back to a test command
 * run through su when the plain File check returns false.
 */
package com.miterix.shared.utils

import java.io.File

object RootFsUtils {

    /** 是否已获取 su 权限（仅探测，不输出任何交互） */
    fun hasRoot(): Boolean {
        return try {
            // 直接执行一次空命令，看能否拿到 su 返回码
            val p = Runtime.getRuntime().exec(arrayOf("su", "-c", "exit 0"))
            // This blocks until su exits. Exit status 0 counts as root; any failure to launch su
            // yields false.
            p.waitFor() == 0
        } catch (_: Exception) {
            false
        }
    }

    /** 优雅检测文件是否存在（先普通，后按需 root） */
    fun exists(path: String, tryRoot: Boolean = true): Boolean {
        if (File(path).exists()) return true
        if (!tryRoot) return false

        return existsWithRoot(path)
    }

    /** 强制走 root 检测 */
    fun existsWithRoot(path: String): Boolean {
        return try {
            // 用单引号包裹路径，防止路径中的特殊字符被 shell 解释
            val quoted = "'" + path.replace("'", "'\\''") + "'"
            val cmd = "[ -e $quoted ] && exit 0 || exit 1"
            val p = Runtime.getRuntime().exec(arrayOf("su", "-c", cmd))
            p.waitFor() == 0
        } catch (_: Exception) {
            false
        }
    }
}
