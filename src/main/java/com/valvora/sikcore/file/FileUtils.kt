package com.valvora.sikcore.file

import java.io.File

/**
 * 文件工具
 */
object FileUtils {

    /**
     * 以 UTF-8 读取整个文件，文件不存在时返回空串
     */
    @JvmStatic
    fun loadFileAsString(filePath: String): String {
        val file = File(filePath)
        return if (file.isFile) file.readText(Charsets.UTF_8) else ""
    }
}
