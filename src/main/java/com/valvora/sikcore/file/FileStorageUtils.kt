package com.valvora.sikcore.file

import android.os.Environment
import java.io.File

/**
 * 外部存储文本读写，dir 为相对外部存储根目录的路径
 */
object FileStorageUtils {

    private fun file(dir: String, fileName: String): File =
        File(File(Environment.getExternalStorageDirectory(), dir), fileName)

    /**
     * 写入（覆盖）文本，目录不存在时自动创建
     * @return 是否写入成功
     */
    @JvmStatic
    fun writeText(dir: String, fileName: String, content: String): Boolean {
        return try {
            val file = file(dir, fileName)
            file.parentFile?.mkdirs()
            file.writeText(content, Charsets.UTF_8)
            true
        } catch (e: Exception) {
            false
        }
    }

    /**
     * 读取文本，文件不存在或读取失败时返回 null
     */
    @JvmStatic
    fun readText(dir: String, fileName: String): String? {
        return try {
            val file = file(dir, fileName)
            if (file.isFile) file.readText(Charsets.UTF_8) else null
        } catch (e: Exception) {
            null
        }
    }
}
