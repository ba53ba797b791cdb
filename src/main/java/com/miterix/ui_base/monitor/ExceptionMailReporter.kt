/*
 * Writes crash reports and memory-alert reports as text files under the app's external files
 * directory, then later mails each pending file as an SMTP attachment through JavaMail. Each save
 * function builds the report text from device info, the alert or stack trace, and the last hour of
 * ALog files, and then trims old crash files. sendPendingReports picks up crash_ and memory_alert_
 * files and sends them one by one on a new thread. It deletes each file only after Transport.send
 * returns. Mail settings are mutable properties read at send time, and the password comes from a
 * native call made when the object is first initialized.
 */
package com.miterix.ui_base.monitor

import android.content.Context
import android.os.Build
import com.valvora.alogx.ALog
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.shared.common.SharedConstants
import java.io.BufferedReader
import java.io.File
import java.io.FileReader
import java.io.FileWriter
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.Properties
import javax.mail.Authenticator
import javax.mail.Message
import javax.mail.PasswordAuthentication
import javax.mail.Session
import javax.mail.Transport
import javax.mail.internet.InternetAddress
import javax.mail.internet.MimeBodyPart
import javax.mail.internet.MimeMessage
import javax.mail.internet.MimeMultipart

/**
 * 异常邮件报告器
 *
 * 功能：
 * 1. 捕获应用异常时收集设备信息和日志
 * 2. 保存异常报告到本地文件
 * 3. 使用 JavaMail API 发送邮件到指定邮箱
 * 4. 发送成功后自动清理本地文件
 */
object ExceptionMailReporter {
    private const val TAG = "ExceptionMailReporter"
    /**
     * Save, send and cleanup all reach this folder through getReportDir, so a report file stored
     * anywhere else is never sent.
     */
    private const val REPORT_DIR = "crash_reports"

    // ============ 发件人配置 ============

    var smtpHost = "smtp.163.com"

    /**
     * Kept as a string and used for both mail.smtp.port and, in SSL mode, the socket factory port,
     * so the two always match.
     */
    var smtpPort = "465"

    /**
     * True means SSL from the first byte of the connection. False means a plain connection
     * upgraded with STARTTLS.
     */
    var useSsl = true

    /**
     * Serves both as the From address and as the SMTP login user, and a blank value disables
     * sending entirely.
     */
    var senderEmail = "reporter@mail.example"

    // 密码由 native 层提供
    var senderPassword = senderPassword()

    var recipientEmail = "recipient@mail.example"

    // 邮件主题前缀
    var subjectPrefix = "[自助机异常]"

    // 最多保留最近的报告数量
    private const val MAX_REPORT_COUNT = 10

    // 日志收集时间范围（小时）
    private const val MAX_LOG_AGE_HOURS = 1

    // 日志文件夹路径（相对于 getExternalFilesDir）
    private const val ALOG_DIR = "alog"

    // 内存告警邮件冷却时间（毫秒）
    private const val MEMORY_ALERT_COOLDOWN_MS = 24 * 60 * 60 * 1000L

    // 内存告警报告文件名前缀
    private const val MEMORY_ALERT_PREFIX = "memory_alert_"

    /**
     * 保存异常报告到本地文件
     *
     * @param context 上下文
     * @param throwable 异常对象
     */
    fun saveCrashReport(context: Context, throwable: Throwable) {
        // Exceptions, including those from report generation, are caught and logged here and do
        // not propagate to the caller.
        try {
            val reportDir = getReportDir(context)
            if (!reportDir.exists()) {
                // The result of mkdirs is not checked; if it fails, the FileWriter below throws
                // and the catch logs it.
                reportDir.mkdirs()
            }

            val timestamp = System.currentTimeMillis()
            // The name has one-second resolution, so a second crash in the same second gets the
            // same name and FileWriter replaces the earlier file.
            val fileName = "crash_${formatTimestampForFile(timestamp)}.txt"
            val reportFile = File(reportDir, fileName)

            FileWriter(reportFile).use { writer ->
                writer.write(generateCrashReport(context, throwable, timestamp))
            }

            // 清理旧报告
            cleanupOldReports(reportDir)

            ALog.i(TAG, "崩溃报告已保存: ${reportFile.absolutePath}")
        } catch (e: Exception) {
            ALog.e(TAG, "保存崩溃报告失败: ${e.message}")
        }
    }

    /**
     * 保存内存告警报告到本地文件
     *
     * @param context 上下文
     * @param alertType 告警类型
     * @param detail 告警详细描述
     */
    fun saveMemoryAlertReport(context: Context, alertType: String, detail: String) {
        try {
            val reportDir = getReportDir(context)
            if (!reportDir.exists()) {
                reportDir.mkdirs()
            }

            val timestamp = System.currentTimeMillis()
            // alertType goes into the name unchanged, e.g. "heap" gives
            // memory_alert_heap_yyyyMMdd_HHmmss.txt. The prefix is what sendPendingReports matches
            // and what selects the memory-alert subject.
            val fileName = "${MEMORY_ALERT_PREFIX}${alertType}_${formatTimestampForFile(timestamp)}.txt"
            val reportFile = File(reportDir, fileName)

            FileWriter(reportFile).use { writer ->
                writer.write(generateMemoryAlertReport(context, alertType, detail, timestamp))
            }

            // cleanupOldReports counts only crash_ files, so memory-alert files are not trimmed by
            // this call.
            cleanupOldReports(reportDir)

            ALog.i(TAG, "内存告警报告已保存: ${reportFile.absolutePath}")
        } catch (e: Exception) {
            ALog.e(TAG, "保存内存告警报告失败: ${e.message}")
        }
    }

    /**
     * 发送所有待发送的邮件报告
     */
    fun sendPendingReports(context: Context) {
        // Without credentials the method returns early, and reports stay on disk until a later
        // call with credentials set.
        if (senderEmail.isBlank() || senderPassword.isBlank()) {
            ALog.w(TAG, "未配置发件人邮箱/密码，跳过邮件发送。崩溃日志仍保存在本地。")
            return
        }

        val reportDir = getReportDir(context)
        if (!reportDir.exists()) return

        // listFiles returns null when the directory cannot be listed, which ends the method.
        val reportFiles = reportDir.listFiles { file ->
            (file.name.startsWith("crash_") || file.name.startsWith(MEMORY_ALERT_PREFIX)) &&
                file.name.endsWith(".txt")
        } ?: return

        if (reportFiles.isEmpty()) return

        ALog.i(TAG, "发现 ${reportFiles.size} 份待发送的报告")

        // 逐个发送邮件
        Thread {
            // The file array is fixed before the thread starts, so reports saved after this point
            // wait for the next call.
            for (file in reportFiles) {
                try {
                    // A failure throws into the catch and skips the delete, leaving the file to be
                    // retried on a later call.
                    sendMailWithAttachment(file)
                    // 发送成功后删除文件
                    file.delete()
                    ALog.i(TAG, "报告已发送并删除: ${file.name}")
                } catch (e: Exception) {
                    ALog.e(TAG, "发送失败: ${file.name}, ${e.message}")
                }
            }
        }.start()
    }

    /**
     * 发送邮件并添加附件
     */
    private fun sendMailWithAttachment(attachmentFile: File) {
        // The properties are rebuilt on every send, so changes to smtpHost, smtpPort or useSsl
        // apply to the next file.
        val props = Properties()
        props["mail.smtp.host"] = smtpHost
        props["mail.smtp.port"] = smtpPort
        props["mail.smtp.auth"] = "true"

        if (useSsl) {
            // With fallback set to false, a failed SSL socket is not retried as a plain socket.
            props["mail.smtp.ssl.enable"] = "true"
            props["mail.smtp.ssl.checkserveridentity"] = "true"
            props["mail.smtp.socketFactory.class"] = "javax.net.ssl.SSLSocketFactory"
            props["mail.smtp.socketFactory.port"] = smtpPort
            props["mail.smtp.socketFactory.fallback"] = "false"
        } else {
            // Server identity checking is set in both branches; here it applies once STARTTLS
            // upgrades the connection.
            props["mail.smtp.starttls.enable"] = "true"
            props["mail.smtp.ssl.checkserveridentity"] = "true"
        }

        // Each file gets a new session, and the Authenticator reads senderEmail and senderPassword
        // when the server asks for login.
        val session = Session.getInstance(props, object : Authenticator() {
            override fun getPasswordAuthentication(): PasswordAuthentication {
                return PasswordAuthentication(senderEmail, senderPassword)
            }
        })

        session.debug = false

        // 区分一般异常与内存告警的邮件主题
        val subject = if (attachmentFile.name.startsWith(MEMORY_ALERT_PREFIX)) {
            "$subjectPrefix 内存告警 ${GlobalSDK.sdkUtils.getMachineId()}"
        } else {
            "$subjectPrefix 设备异常报告 ${GlobalSDK.sdkUtils.getMachineId()}"
        }

        val message = MimeMessage(session).apply {
            setFrom(InternetAddress(senderEmail))
            setRecipient(Message.RecipientType.TO, InternetAddress(recipientEmail))
            setSubject(subject)

            val multipart = MimeMultipart()

            // 邮件正文
            val textPart = MimeBodyPart().apply {
                // The body holds only a summary, and the full report travels as the attachment.
                // The time shown is send time, which can be later than the report's own time if
                // the file waited for a later send.
                val body = buildString {
                    appendLine("设备: ${GlobalSDK.sdkUtils.getMachineId()}")
                    appendLine("时间: ${formatTimestamp(System.currentTimeMillis())}")
                    appendLine("版本: ${SharedConstants.versionName}")
                    appendLine()
                    appendLine("详细日志见附件。")
                }
                setText(body, "UTF-8")
            }
            multipart.addBodyPart(textPart)

            // 附件
            val attachmentPart = MimeBodyPart().apply {
                // attachFile reads the report from disk, and fileName keeps its original name for
                // the recipient.
                attachFile(attachmentFile)
                fileName = attachmentFile.name
            }
            multipart.addBodyPart(attachmentPart)

            setContent(multipart)
        }

        // Connects, sends and closes. A MessagingException from here reaches the catch in
        // sendPendingReports.
        Transport.send(message)
    }

    /**
     * 生成内存告警报告内容（包含最近 1 小时日志）
     */
    private fun generateMemoryAlertReport(
        context: Context,
        alertType: String,
        detail: String,
        timestamp: Long
    ): String {
        val sb = StringBuilder()

        sb.appendLine("=====================================")
        sb.appendLine("       自助机内存告警报告")
        sb.appendLine("=====================================")
        sb.appendLine()

        sb.appendLine("【基本信息】")
        sb.appendLine("时间: ${formatTimestamp(timestamp)}")
        sb.appendLine("设备ID: ${GlobalSDK.sdkUtils.getMachineId()}")
        sb.appendLine("版本: ${SharedConstants.versionName}")
        sb.appendLine("机型: ${Build.MODEL}")
        sb.appendLine("品牌: ${Build.BRAND}")
        sb.appendLine("系统: Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        sb.appendLine()

        sb.appendLine("【告警信息】")
        sb.appendLine("告警类型: $alertType")
        sb.appendLine("详细数据: $detail")
        sb.appendLine()

        // APP 内部日志（最近 1 小时）
        val recentLogs = collectRecentALog(context, MAX_LOG_AGE_HOURS)
        // An empty string, returned when no log directory exists, leaves this section out.
        // Bracketed error or "not found" markers are non-empty and still appear.
        if (recentLogs.isNotEmpty()) {
            sb.appendLine()
            sb.appendLine("【最近 ${MAX_LOG_AGE_HOURS} 小时日志】")
            sb.appendLine(recentLogs)
        }

        sb.appendLine()
        sb.appendLine("=====================================")
        sb.appendLine("报告结束")
        sb.appendLine("=====================================")

        return sb.toString()
    }

    /**
     * 生成崩溃报告内容（包含最近1小时日志）
     */
    private fun generateCrashReport(context: Context, throwable: Throwable, timestamp: Long): String {
        val sb = StringBuilder()

        sb.appendLine("=====================================")
        sb.appendLine("       自助机异常崩溃报告")
        sb.appendLine("=====================================")
        sb.appendLine()

        // 设备信息
        sb.appendLine("【基本信息】")
        sb.appendLine("时间: ${formatTimestamp(timestamp)}")
        sb.appendLine("设备ID: ${GlobalSDK.sdkUtils.getMachineId()}")
        sb.appendLine("版本: ${SharedConstants.versionName}")
        sb.appendLine("机型: ${Build.MODEL}")
        sb.appendLine("品牌: ${Build.BRAND}")
        sb.appendLine("系统: Android ${Build.VERSION.RELEASE} (API ${Build.VERSION.SDK_INT})")
        sb.appendLine()

        // 异常信息
        sb.appendLine("【崩溃信息】")
        sb.appendLine("异常类型: ${throwable.javaClass.name}")
        sb.appendLine("异常消息: ${throwable.message}")
        sb.appendLine()

        // 堆栈信息
        sb.appendLine("【堆栈追踪】")
        val stackTrace = throwable.stackTrace
        // Only the top throwable's own frames are listed, numbered from 1. Cause chains are not
        // included, and a frame with no file name prints "null".
        stackTrace.forEachIndexed { index, element ->
            sb.appendLine("  ${index + 1}. ${element.className}.${element.methodName} (${element.fileName}:${element.lineNumber})")
        }

        // APP 内部日志（最近 1 小时）
        val recentLogs = collectRecentALog(context, MAX_LOG_AGE_HOURS)
        if (recentLogs.isNotEmpty()) {
            sb.appendLine()
            sb.appendLine("【最近 ${MAX_LOG_AGE_HOURS} 小时日志】")
            sb.appendLine(recentLogs)
        }

        sb.appendLine()
        sb.appendLine("=====================================")
        sb.appendLine("报告结束")
        sb.appendLine("=====================================")

        return sb.toString()
    }

    /**
     * 收集 ALog 日志中最近 N 小时的日志
     */
    private fun collectRecentALog(context: Context, hours: Int): String {
        // Any exception while locating or reading logs becomes a bracketed message inside the
        // report instead of aborting it.
        return try {
            // 日志存储在 getExternalFilesDir(null)/alog 目录下
            var logDir = File(context.getExternalFilesDir(null), ALOG_DIR)

            // 如果目录不存在，尝试其他可能的位置
            if (!logDir.exists()) {
                // 尝试 /sdcard/alog
                logDir = File("/sdcard/alog")
                // Falls back to /sdcard/alog, and gives an empty string if neither directory
                // exists.
                if (!logDir.exists()) {
                    return ""
                }
            }

            readLogFiles(logDir, hours)
        } catch (e: Exception) {
            "[收集日志失败: ${e.message}]"
        }
    }

    /**
     * 读取日志文件内容
     */
    private fun readLogFiles(logDir: File, hours: Int): String {
        // With hours = 1 this is 1 * 60 * 60 * 1000 = 3,600,000 ms before now, and files modified
        // after that instant are included.
        val cutoffTime = System.currentTimeMillis() - (hours * 60 * 60 * 1000)
        val files = logDir.listFiles()

        if (files != null) {
            // Files are sorted oldest first so their contents appear in time order. Whole files
            // are copied, so a file touched within the hour can bring older lines with it.
            val recentFiles = files
                .filter { it.isFile && it.lastModified() > cutoffTime }
                .sortedBy { it.lastModified() }

            if (recentFiles.isEmpty()) {
                return "[未找到最近日志]"
            }

            val sb = StringBuilder()
            for (f in recentFiles) {
                sb.appendLine("--- ${f.name} ---")
                try {
                    // FileReader uses the platform default charset, and useLines closes the reader
                    // even when reading fails.
                    BufferedReader(FileReader(f)).useLines { lines ->
                        lines.forEach { line ->
                            sb.appendLine(line)
                        }
                    }
                } catch (e: Exception) {
                    // A file that cannot be read is marked inline, and the remaining files are
                    // still read.
                    sb.appendLine("[读取失败: ${e.message}]")
                }
                sb.appendLine()
            }
            return sb.toString()
        }

        // Reached only when listFiles returns null.
        return ""
    }


    /**
     * 获取报告目录（应用外部存储）
     */
    private fun getReportDir(context: Context): File {
        return File(context.getExternalFilesDir(null), REPORT_DIR)
    }

    /**
     * 清理旧的崩溃报告文件，保留最新的 MAX_REPORT_COUNT 份
     */
    private fun cleanupOldReports(reportDir: File) {
        // Only crash_ files are counted, sorted oldest first.
        val files = reportDir.listFiles()
            ?.filter { it.name.startsWith("crash_") }
            ?.sortedBy { it.lastModified() }
            ?: return

        if (files.size > MAX_REPORT_COUNT) {
            // For example, 12 crash files with a limit of 10 gives take(2), which deletes the two
            // oldest. Results of delete are ignored.
            files.take(files.size - MAX_REPORT_COUNT).forEach { it.delete() }
        }
    }

    private fun formatTimestamp(timestamp: Long): String {
        // A new formatter per call means none is shared between the caller's thread and the
        // sending thread, which matters because SimpleDateFormat is not thread-safe.
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    private fun formatTimestampForFile(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    /**
     * Resolved through JNI and called once while the object initializes senderPassword. If no
     * native implementation is registered by then, UnsatisfiedLinkError is thrown on first use of
     * the object.
     */
    external fun senderPassword(): String
}
