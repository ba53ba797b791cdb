package com.valvora.alogx

import android.util.Log
import java.util.Date

/**
 * 日志：输出到 logcat，并按 [LogCenter] 的配置写入文件。
 * 单参数方法以 LogConfig.appName 作为 TAG 输出 message；双参数方法以 message 作为 TAG 输出 msg。
 */
object ALog {

    // logcat 单条上限约 4K，长日志分段输出
    private const val LOGCAT_MAX = 3000

    @JvmStatic
    fun v(message: String) = v(LogCenter.defaultTag, message)

    @JvmStatic
    fun v(message: String, msg: String) = log(Log.VERBOSE, 'V', message, msg)

    @JvmStatic
    fun d(message: String) = d(LogCenter.defaultTag, message)

    @JvmStatic
    fun d(message: String, msg: String) = log(Log.DEBUG, 'D', message, msg)

    @JvmStatic
    fun i(message: String) = i(LogCenter.defaultTag, message)

    @JvmStatic
    fun i(message: String, msg: String) = log(Log.INFO, 'I', message, msg)

    @JvmStatic
    fun w(message: String) = w(LogCenter.defaultTag, message)

    @JvmStatic
    fun w(message: String, msg: String) = log(Log.WARN, 'W', message, msg)

    @JvmStatic
    fun e(message: String) = e(LogCenter.defaultTag, message)

    @JvmStatic
    fun e(message: String, msg: String) = log(Log.ERROR, 'E', message, msg)

    @JvmStatic
    fun e(message: String, msg: String, throwable: Throwable?) =
        e(message, if (throwable == null) msg else msg + "\n" + Log.getStackTraceString(throwable))

    /**
     * 长日志：logcat 分段输出，文件中完整一条
     */
    @JvmStatic
    fun long(tag: String, message: String) {
        message.chunked(LOGCAT_MAX).forEach { Log.i(tag, it) }
        LogCenter.write('I', tag, message)
    }

    /**
     * 大段文本另存为文件，日志中只记录文件路径
     * @return 文件路径，不写文件时为 null
     */
    @JvmStatic
    fun blobString(tag: String, content: String?): String? = blobString(tag, "", content, ".txt")

    @JvmStatic
    fun blobString(tag: String, name: String, content: String?, ext: String): String? =
        blob(tag, name, (content ?: "").toByteArray(Charsets.UTF_8), ext)

    /**
     * 二进制内容另存为文件
     */
    @JvmStatic
    fun blob(tag: String, bytes: ByteArray, ext: String): String? = blob(tag, "", bytes, ext)

    private fun blob(tag: String, name: String, bytes: ByteArray, ext: String): String? {
        val suffix = if (ext.isEmpty() || ext.startsWith(".")) ext else ".$ext"
        val fileName = listOf(LogCenter.format("HHmmssSSS", Date()), tag, name)
            .filter { it.isNotEmpty() }
            .joinToString("_")
            .replace(Regex("[\\\\/:*?\"<>|\\s]"), "_") + suffix
        val path = LogCenter.writeBlob(fileName, bytes)
        i(tag, "内容已保存(${bytes.size}字节): ${path ?: "未写入文件"}")
        return path
    }

    private fun log(priority: Int, level: Char, tag: String, message: String) {
        Log.println(priority, tag, message)
        LogCenter.write(level, tag, message)
    }
}
