package com.valvora.alogx

import android.content.Context
import android.os.Environment
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * 日志中心：保存配置并负责写文件。
 * 当天日志写入 appName/logs/main.log，跨天后旧文件改名为 main-yyyy-MM-dd.log，超过 saveDays 天的删除；
 * 大段内容（blob）写入 appName/blobs/yyyy-MM-dd/ 下的单独文件。
 * 未初始化或 isSaveFile 为 false 时不写文件。
 */
object LogCenter {

    private const val MAIN_LOG = "main.log"

    @Volatile
    var config: LogConfig? = null
        private set

    private var logDir: File? = null
    private var blobDir: File? = null

    // 单线程顺序写文件，不阻塞调用线程
    private val writer: ExecutorService = Executors.newSingleThreadExecutor { runnable ->
        Thread(runnable, "alog-writer").apply { isDaemon = true }
    }

    @JvmStatic
    fun init(context: Context, config: LogConfig) {
        val root = File(Environment.getExternalStorageDirectory(), config.appName)
        logDir = File(root, "logs")
        blobDir = File(root, "blobs")
        this.config = config
        if (config.isSaveFile) {
            writer.execute { cleanOldFiles(config.saveDays) }
        }
    }

    internal val defaultTag: String get() = config?.appName ?: "ALog"

    private val saveFile: Boolean get() = config?.isSaveFile == true

    /**
     * 追加一行到当天日志
     */
    internal fun write(level: Char, tag: String, message: String) {
        val dir = logDir ?: return
        if (!saveFile) return
        val line = "${format("yyyy-MM-dd HH:mm:ss.SSS", Date())} $level/$tag: $message\n"
        writer.execute {
            try {
                dir.mkdirs()
                val main = File(dir, MAIN_LOG)
                val today = format("yyyy-MM-dd", Date())
                if (main.exists()) {
                    val fileDay = format("yyyy-MM-dd", Date(main.lastModified()))
                    if (fileDay != today) main.renameTo(File(dir, "main-$fileDay.log"))
                }
                main.appendText(line, Charsets.UTF_8)
            } catch (_: Exception) {
                // 写日志失败不影响业务
            }
        }
    }

    /**
     * 把一段内容保存为单独文件，返回文件路径；不写文件时返回 null
     */
    internal fun writeBlob(name: String, bytes: ByteArray): String? {
        val dir = blobDir ?: return null
        if (!saveFile) return null
        val file = File(File(dir, format("yyyy-MM-dd", Date())), name)
        writer.execute {
            try {
                file.parentFile?.mkdirs()
                file.writeBytes(bytes)
            } catch (_: Exception) {
            }
        }
        return file.absolutePath
    }

    private fun cleanOldFiles(saveDays: Int) {
        val deadline = System.currentTimeMillis() - saveDays * 24L * 60 * 60 * 1000
        logDir?.listFiles()?.filter { it.isFile && it.name != MAIN_LOG && it.lastModified() < deadline }
            ?.forEach { it.delete() }
        blobDir?.listFiles()?.filter { it.lastModified() < deadline }?.forEach { it.deleteRecursively() }
    }

    internal fun format(pattern: String, date: Date): String = SimpleDateFormat(pattern, Locale.getDefault()).format(date)
}
