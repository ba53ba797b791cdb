/*
 * Installs itself as the process-wide default uncaught-exception handler and decides, for each
 * crash, whether to keep the process running or restart it. uncaughtException first builds a text
 * report through getLogSummary, made of the time, device and app details, then each stack frame. A
 * non-fatal type thrown on a background thread is only logged and passed to onNonFatalException.
 * Anything on the main thread, or of another type, is saved by ExceptionMailReporter, toasted and
 * restarted from a helper thread, and the process exits after a four-second wait. The info map and
 * date formatter are shared fields, so header building is synchronized.
 */
package com.miterix.ui_base.monitor

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.pm.PackageManager
import android.content.res.Resources
import android.database.sqlite.SQLiteConstraintException
import android.database.sqlite.SQLiteDatabaseLockedException
import android.database.sqlite.SQLiteDatatypeMismatchException
import android.database.sqlite.SQLiteException
import android.database.sqlite.SQLiteFullException
import android.os.Build
import android.os.Looper
import android.os.TransactionTooLargeException
import androidx.core.content.pm.PackageInfoCompat
import com.google.gson.JsonIOException
import com.google.gson.JsonParseException
import com.google.gson.JsonSyntaxException
import com.valvora.alogx.ALog
import com.miterix.shared.common.SharedConstants
import com.miterix.shared.utils.AppUtils
import com.miterix.shared.utils.toast.ToastUtils
import java.io.EOFException
import java.io.FileNotFoundException
import java.io.InterruptedIOException
import java.net.ConnectException
import java.net.NoRouteToHostException
import java.net.PortUnreachableException
import java.net.ProtocolException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.ConcurrentModificationException
import java.util.Date
import java.util.EmptyStackException
import java.util.IllegalFormatException
import java.util.LinkedHashMap
import java.util.Locale
import java.util.MissingResourceException
import java.util.NoSuchElementException
import java.util.concurrent.RejectedExecutionException
import java.util.concurrent.TimeoutException
import javax.net.ssl.SSLException
import javax.net.ssl.SSLHandshakeException
import kotlin.system.exitProcess
import org.json.JSONException
import org.xmlpull.v1.XmlPullParserException

class CrashHandler private constructor(
    private val mContext: Context,
) :
    Thread.UncaughtExceptionHandler {

    /**
     * Reused across crashes: putInfoToMap rewrites the same keys each time, so entries never pile
     * up, and insertion order fixes the order of the header lines.
     */
    private val info = LinkedHashMap<String, String>()
    /**
     * SimpleDateFormat is not thread-safe; it is only used inside the synchronized getLogHeader.
     */
    private val mDateFormat =
        SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    /**
     * 非致命异常回调：子线程中的非致命异常不退出进程，只通过此回调上报。
     */
    var onNonFatalException: ((Throwable, String) -> Unit)? = null

    init {
        // Creating the singleton replaces any default handler set earlier; the old handler is
        // neither stored nor called.
        Thread.setDefaultUncaughtExceptionHandler(this)
    }

    companion object {

        private var instance: CrashHandler? = null

        fun getInstance(context: Context): CrashHandler? {
            // Only the first call's context is kept; later calls return the existing instance and
            // ignore their argument.
            if (instance == null) synchronized(CrashHandler::class) { instance = CrashHandler(context) }
            return instance
        }

    }

    override fun uncaughtException(t: Thread, e: Throwable) {
        // Threads are compared by id, so an exception on the main thread always takes the restart
        // path, whatever its type.
        val isMainThread = t.id == Looper.getMainLooper().thread.id
        // The report is built before routing, so both branches log the same text, and every crash
        // does a package-manager lookup.
        val logData = getLogSummary(e)

        // 子线程中的非致命异常只记录并回调，不弹 Toast 也不重启
        if (!isMainThread && isNonFatal(e)) {
            // isNonFatal matches by subtype, for example an ArrayIndexOutOfBoundsException counts
            // through IndexOutOfBoundsException, while a NullPointerException or
            // IllegalStateException on the same worker thread falls through to the restart path.
            ALog.e("非致命异常已降级", logData)
            // runCatching stops a throwing callback from escaping the handler and logs it instead.
            // The crashing thread still ends after return; returning only keeps the process alive.
            runCatching {
                onNonFatalException?.invoke(e, logData)
            }.exceptionOrNull()?.let { ALog.e("非致命异常回调失败", it.message ?: "") }
            return
        }

        ALog.e("闪退错误", logData)

        ALog.e("错误捕捉", "捕捉到错误开始处理")
        handleException(e)

        try {
            // The pause keeps the process alive so the helper thread started by handleException
            // can show its toast and call restartApp before exitProcess(0) ends everything.
            Thread.sleep(4000)
        } catch (e1: Exception) {
            // ignore
        }
        // 退出程序
        exitProcess(0)
    }

    /**
     * 判断异常是否属于可降级、不应导致进程退出的非致命类型。
     */
    private fun isNonFatal(e: Throwable): Boolean = when (e) {
        // JSON 解析异常
        is JsonSyntaxException,
        is JsonParseException,
        is JsonIOException,
        is JSONException,
        is XmlPullParserException -> true
        // 网络与 IO 异常
        is SocketTimeoutException,
        is UnknownHostException,
        is ConnectException,
        is NoRouteToHostException,
        is PortUnreachableException,
        is SocketException,
        is ProtocolException,
        is SSLException,
        is SSLHandshakeException,
        is EOFException,
        is InterruptedIOException,
        is FileNotFoundException -> true
        // 解析与格式化异常
        is ParseException,
        is NumberFormatException,
        is IndexOutOfBoundsException,
        is NoSuchElementException,
        is EmptyStackException,
        is MissingResourceException,
        is IllegalFormatException,
        is IllegalArgumentException -> true
        // 并发 / 异步异常
        is ConcurrentModificationException,
        is RejectedExecutionException,
        is TimeoutException -> true
        // 资源不存在异常
        is Resources.NotFoundException -> true
        // 数据库异常
        is SQLiteException,
        is SQLiteConstraintException,
        is SQLiteFullException,
        is SQLiteDatabaseLockedException,
        is SQLiteDatatypeMismatchException -> true
        // Intent 启动失败
        is ActivityNotFoundException -> true
        // 过大数据的传输异常
        is TransactionTooLargeException -> true
        else -> false
    }

    /**
     * 处理异常
     *
     * @param e
     */
    private fun handleException(e: Throwable) {
        // 保存当前闪退日志
        ExceptionMailReporter.saveCrashReport(mContext, e)
        val context: Context = mContext
        // A separate thread does the toast and restart, because the crashing thread goes on to
        // sleep and exit.
        Thread {
            // prepare gives this new thread a Looper so ToastUtils.toast can run here; loop then
            // blocks, keeping the thread alive until the process exits.
            Looper.prepare()
            ToastUtils.toast("系统出现异常，正在尝试恢复，请稍后。")
            AppUtils.restartApp(context)
            Looper.loop()
        }.start()
    }

    /**
     * 收集设备参数信息
     *
     * @param context
     */
    private fun putInfoToMap(context: Context) {
        info["设备型号"] = Build.MODEL
        info["设备品牌"] = Build.BRAND
        info["硬件名称"] = Build.HARDWARE
        info["硬件制造商"] = Build.MANUFACTURER

        info["系统版本"] = Build.VERSION.RELEASE

        // The app's own package is queried. The version name comes from SharedConstants, while the
        // numeric code comes from PackageInfoCompat, which reads longVersionCode or the older
        // versionCode depending on API level.
        @Suppress("DEPRECATION")
        val mPackageInfo = context.packageManager.getPackageInfo(
            context.packageName, PackageManager.GET_ACTIVITIES
        )
        mPackageInfo?.let {
            info["应用版本"] = SharedConstants.versionName
            info["应用版本号"] = PackageInfoCompat.getLongVersionCode(mPackageInfo).toString()
        }
    }

    /**
     * Two threads crashing at once would otherwise write the shared info map and the date
     * formatter concurrently.
     */
    @Synchronized
    private fun getLogHeader(): StringBuffer {

        val mLogBuffer = StringBuffer()
        //添加时间
        mLogBuffer.append(">>>>时间: " + mDateFormat.format(Date()) + "\n")
        //添加基本信息
        putInfoToMap(mContext)
        //添加提取到的设备信息
        val mInfoSet: Set<Map.Entry<String, String>> = info.entries
        for ((key, value) in mInfoSet) {
            //拼接键值对
            mLogBuffer.append("$key: $value\n")
        }
        return mLogBuffer
    }

    /**
     * 拼接出错信息
     *
     * @param ex
     * @return
     */
    private fun getLogSummary(
        ex: Throwable,
    ): String {
        val logHeader = getLogHeader()
        // append returns the same buffer, so the header and the exception body end up in one
        // StringBuffer.
        val mLogBuffer = logHeader.append("\n")
        mLogBuffer.append("异常类: ${ex.javaClass}\n")
        mLogBuffer.append("异常信息: ${ex.message}\n\n")
        //逐条拼接堆栈信息
        for (i in 0 until ex.stackTrace.size) {
            // Frames come from ex itself only; its cause chain is not appended. A two-frame trace
            // gives blocks numbered 1 and 2, each listing class, method, file and line.
            mLogBuffer.append("****堆栈追踪 ${i + 1}\n")
            mLogBuffer.append("类名: ${ex.stackTrace[i].className}\n")
            mLogBuffer.append("方法: ${ex.stackTrace[i].methodName}\n")
            mLogBuffer.append("文件: ${ex.stackTrace[i].fileName}\n")
            mLogBuffer.append("行数: ${ex.stackTrace[i].lineNumber}\n\n")
        }
        // trim drops the blank line left after the last frame block.
        return mLogBuffer.toString().trim()
    }
}
