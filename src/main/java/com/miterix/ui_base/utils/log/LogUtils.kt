/*
 * Routes log messages to ALog by their size and shape, and deletes old dated files from two
 * external-storage folders. Every v, d, i, w and e overload applies the same rule. A message that
 * matches BASE64_REGEX and exceeds 2000 characters goes to ALog.blobString under a millisecond
 * timestamp. Other messages longer than 200 characters go to ALog.long, and the rest go to the
 * plain level call. checkLocalLog starts the cleanup on a background thread and records the main
 * log path that isLogToday reads later.
 */
package com.miterix.ui_base.utils.log

import android.os.Environment
import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import kotlin.concurrent.thread
import kotlin.jvm.JvmStatic

object LogUtils {


    private const val APP_NAME = "selfOpenCard"
    /**
     * Because of the ^ and $ anchors without a multiline flag, containsMatchIn succeeds only when
     * the entire message is base64 characters and line breaks and is at least 200 characters long.
     */
    private val BASE64_REGEX = Regex("^[A-Za-z0-9+/=\\r\\n]{200,}$")
    /**
     * Creates <external storage>/selfOpenCard/logs if it is absent; only the main.log path is
     * built, not the file itself.
     */
    private fun currentMainLogFile(): File {
        val dir = File(Environment.getExternalStorageDirectory(), "$APP_NAME/logs").apply {
            if (!exists()) mkdirs()
        }
        return File(dir, "main.log")
    }
    /**
     * Null until checkLocalLog runs; isLogToday falls back to the same main.log path meanwhile.
     */
    private var logName:String? = null


    @JvmStatic
    fun v(msg: String?) {
        // A null msg becomes the text "null" through toString and is logged, not rejected. A
        // 3000-character base64 string goes to blobString, a 300-character sentence to ALog.long,
        // and a 50-character one to ALog.v.
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            // 使用 TimeUtils 格式化时间作为 TAG
            val tag = TimeUtils.nowString("yyyyMMddHHmmssSSS")
            ALog.blobString(tag, msg.toString())
            return
        }
        if (msg.toString().length>200){
            // Without a caller tag, long messages share one fixed tag.
            ALog.long("通用日志TAG:",msg.toString())
            return
        }
        ALog.v(msg.toString())
    }

    @JvmStatic
    fun v(tag: String?, msg: String?) {
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            // Tagged variants hand blobString the tag, a timestamp used as the name, the message
            // and an extension.
            ALog.blobString(tag.toString(), TimeUtils.nowString("yyyyMMddHHmmssSSS"), msg.toString(), "txt")
            return
        }
        if (msg.toString().length>200){
            ALog.long(tag.toString(),msg.toString())
            return
        }
        ALog.v(tag.toString(),msg.toString())
    }

    @JvmStatic
    fun d(msg: String?) {
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            // 使用 TimeUtils 格式化时间作为 TAG
            val tag = TimeUtils.nowString("yyyyMMddHHmmssSSS")
            ALog.blobString(tag, msg.toString())
            return
        }
        if (msg.toString().length>200){
            ALog.long("通用日志TAG:",msg.toString())
            return
        }
        // Short untagged messages reach ALog at debug level; the size checks above are the same as
        // in v.
        ALog.d(msg.toString())
    }

    @JvmStatic
    fun d(tag: String?, msg: String?) {
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            ALog.blobString(tag.toString(), TimeUtils.nowString("yyyyMMddHHmmssSSS"), msg.toString(), ".txt")
            return
        }
        if (msg.toString().length>200){
            ALog.long(tag.toString(),msg.toString())
            return
        }
        ALog.d(tag.toString(),msg.toString())

    }

    @JvmStatic
    fun i(msg: String?) {
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            // 使用 TimeUtils 格式化时间作为 TAG
            val tag = TimeUtils.nowString("yyyyMMddHHmmssSSS")
            ALog.blobString(tag, msg.toString())
            return
        }
        if (msg.toString().length>200){
            ALog.long("通用日志TAG:",msg.toString())
            return
        }
        ALog.i(msg.toString())
    }

    @JvmStatic
    fun i(tag: String?, msg: String?) {
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            ALog.blobString(tag.toString(), TimeUtils.nowString("yyyyMMddHHmmssSSS"), msg.toString(), "txt")
            return
        }
        if (msg.toString().length>200){
            ALog.long(tag.toString(),msg.toString())
            return
        }
        ALog.i(tag.toString(),msg.toString())
    }

    @JvmStatic
    fun w(msg: String?) {
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            // 使用 TimeUtils 格式化时间作为 TAG
            val tag = TimeUtils.nowString("yyyyMMddHHmmssSSS")
            ALog.blobString(tag, msg.toString())
            return
        }
        if (msg.toString().length>200){
            ALog.long("通用日志TAG:",msg.toString())
            return
        }
        ALog.w(msg.toString())
    }

    @JvmStatic
    fun w(tag: String?, msg: String?) {
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            ALog.blobString(tag.toString(), TimeUtils.nowString("yyyyMMddHHmmssSSS"), msg.toString(), "txt")
            return
        }
        if (msg.toString().length>200){
            ALog.long(tag.toString(),msg.toString())
            return
        }
        ALog.w(tag.toString(),msg.toString())
    }

    @JvmStatic
    fun e(msg: String?) {
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            // 使用 TimeUtils 格式化时间作为 TAG
            val tag = TimeUtils.nowString("yyyyMMddHHmmssSSS")
            ALog.blobString(tag, msg.toString())
            return
        }
        if (msg.toString().length>200){
            ALog.long("通用日志TAG:",msg.toString())
            return
        }
        ALog.e(msg.toString())
    }

    @JvmStatic
    fun e(tag: String?, msg: String?){
        val isBase64 = BASE64_REGEX.containsMatchIn(msg.toString()) && msg.toString().length > 2000
        if (isBase64) {
            ALog.blobString(tag.toString(), TimeUtils.nowString("yyyyMMddHHmmssSSS"), msg.toString(), "txt")
            return
        }
        if (msg.toString().length>200){
            ALog.long(tag.toString(),msg.toString())
            return
        }
        ALog.e(tag.toString(),msg.toString())
    }

    /**
     * 错误日志
     */
    @JvmStatic
    fun errorLog(tag: String?, exception: Exception) {
        // The summary holds the exception class, its message ("null" if absent) and only the top
        // stack frame; deeper frames and causes are left out.
        val sb = StringBuilder(512)
        sb.append("异常类:").append(exception::class.java.name)
            .append("\n异常信息:").append(exception.message ?: "null").append('\n')

        // An exception with an empty stack trace produces only the class and message lines.
        exception.stackTrace.firstOrNull()?.let { element ->
            sb.append("类名:").append(element.className)
                .append("\n方法:").append(element.methodName)
                .append("\n文件:").append(element.fileName)
                .append("\n行数:").append(element.lineNumber).append('\n')
        }
        // Goes through e(tag, msg), so a summary over 200 characters is logged by ALog.long rather
        // than ALog.e.
        e(tag, sb.toString())
    }

    @JvmStatic
    fun checkLocalLog() {
        // A new thread is started on each call so that scanning directories does not block the
        // caller; the path below is set without waiting for it.
        thread {
            deleteLogFileMyself()
        }
        currentMainLogFile().also {
            logName = it.absolutePath
        }
    }

    @JvmStatic
    val isLogToday: Boolean
        get() {
            // Compares calendar days in the default time zone, so a file last written at 23:59
            // yesterday gives false at 00:01 today; any exception also gives false.
            return try {
                val file = File(logName?:currentMainLogFile().absolutePath)
                if (!file.exists()) return false
                val sdf = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                val today = sdf.format(Date())
                val fileDate = sdf.format(Date(file.lastModified()))
                fileDate == today
            } catch (_: Exception) {
                false
            }
        }


    @JvmStatic
    // 删除 logs 目录下的日志保留10天，livePhotos 保存3天
    fun deleteLogFileMyself() {
        // Both folders sit directly under the external storage root.
        val logPath = Environment.getExternalStorageDirectory().toString()+File.separator+"logs"+File.separator
        val livePhotoPath = Environment.getExternalStorageDirectory().toString()+File.separator+"livePhotos"+File.separator

        val logFileDir = File(logPath)
        val livePhotoFileDir = File(livePhotoPath)

        // A file is deleted only when its parsed date is before these cutoffs from
        // TimeUtils.offsetDay.
        val tenDaysAgo = TimeUtils.offsetDay(-10)
        val threeDaysAgo = TimeUtils.offsetDay(-3)
        // 处理 logs 目录
        logFileDir.takeIf { it.isDirectory }?.listFiles()?.forEach { file ->
            if (file.isFile && file.name.contains("-")) {
                // 取文件名中 . 之前的部分作为日期

                val datePart = file.name.split(".").firstOrNull()  // 假设日期部分在文件名前
                datePart?.let {
                    // For a name like debug-yyyy-MM-dd.log, the part before the first dot loses
                    // its debug- prefix and is parsed as yyyy-MM-dd; a null result leaves the file
                    // in place.
                    val fileDate = TimeUtils.parseDate(it.replace("debug-",""), "yyyy-MM-dd")// 根据文件的日期格式调整
                    if (fileDate != null && fileDate.before(tenDaysAgo)) {
                        runCatching {
                            // Failures are swallowed and the result of delete is ignored, so a
                            // file that cannot be removed is tried again on the next run.
                            file.delete()
                        } // 删除文件
                    }
                }
            }
        }

        // 处理 livePhotos 目录
        livePhotoFileDir.takeIf { it.isDirectory }?.listFiles()?.forEach { file ->
            // 检查文件名是否包含日期信息
            if (file.isFile && file.name.contains("-")) {
                // Live-photo names are also cut at the first colon, so anything after the date and
                // a colon is dropped before parsing.
                val datePart = file.name.split(".").firstOrNull()?.split(":")?.firstOrNull()  // 假设日期部分在文件名前
                datePart?.let {
                    val fileDate = TimeUtils.parseDate(it.replace("debug-",""), "yyyy-MM-dd") // 根据文件的日期格式调整
                    // Live photos use the shorter three-day cutoff.
                    if (fileDate != null && fileDate.before(threeDaysAgo)) {
                        runCatching {
                            file.delete()
                        } // 删除文件
                    }
                }
            }
        }
    }
}
