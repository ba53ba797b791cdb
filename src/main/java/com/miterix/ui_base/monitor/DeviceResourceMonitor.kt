/*
 * Samples this process's JVM heap, PSS, system memory and CPU usage on a dedicated background
 * thread, then logs each sample with deltas and trends, publishes it over MQTT and checks memory
 * alert rules. initialize starts a HandlerThread, posts one immediate sample and schedules a
 * runnable that reposts itself every five minutes, and stop tears this down and clears all shared
 * state. Each round runs collect → createSnapshot → calculateTrend → log → report → alert check,
 * and only then updates lastSample and historySamples. Sizes are formatted to strings first and
 * parsed back to bytes for any comparison. CPU percentages need the /proc readings kept from the
 * previous round, and alerts share a cooldown persisted in MMKV and are skipped during a startup
 * grace period.
 */
package com.miterix.ui_base.monitor

import android.app.ActivityManager
import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import com.google.gson.Gson
import com.valvora.alogx.ALog
import com.valvora.siknet.mqtt.EMQXHelper
import com.tencent.mmkv.MMKV
import com.miterix.domain.entity.PushModel
import com.miterix.domain.utils.sdk.GlobalSDK
import java.io.BufferedReader
import java.io.FileReader
import java.io.Serializable
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.concurrent.CopyOnWriteArrayList
import kotlin.math.abs

/**
 * 设备资源监控器
 * 全面采集: JVM内存 + 进程PSS + 系统内存 + CPU使用率
 * 采样间隔: 5分钟
 *
 * 数据上报: 通过MQTT上报到 MQTT_TOPIC
 */
object DeviceResourceMonitor {

    private const val TAG = "DeviceResourceMonitor"
    /**
     * 5 × 60 × 1000 = 300,000 ms between periodic samples.
     */
    private const val SAMPLE_INTERVAL_MS = 5 * 60 * 1000L // 5min
    /**
     * Minimum gap between two logged low-memory snapshots in recordLowMemorySnapshot.
     */
    private const val LOW_MEMORY_EVENT_COOLDOWN_MS = 60 * 1000L
    /**
     * For 30 minutes after initialize, checkMemoryAlert returns before evaluating any rule.
     */
    private const val ALERT_STARTUP_GRACE_MS = 30 * 60 * 1000L
    /**
     * The JVM alert needs both this ratio of maxMemory and JVM_HIGH_MIN_USED_BYTES; for example,
     * 200 MB used of a 240 MB max is 83% but stays below 256 MB, so no alert.
     */
    private const val JVM_HIGH_THRESHOLD = 0.8
    private const val JVM_HIGH_MIN_USED_BYTES = 256L * 1024 * 1024
    private const val PSS_ALERT_MIN_BYTES = 500L * 1024 * 1024
    /**
     * The PSS alert needs current PSS ≥ 500 MB and growth ≥ 100 MB from the first to the last
     * sample of the window.
     */
    private const val PSS_TREND_MIN_INCREASE_BYTES = 100L * 1024 * 1024
    /**
     * Size of historySamples, and the number of samples the PSS trend alert needs before it can
     * fire.
     */
    private const val TREND_SAMPLE_COUNT = 6
    /**
     * Stored through MMKV under one key, so the cooldown also holds across process restarts.
     */
    private const val ALERT_COOLDOWN_MS = 2 * 60 * 60 * 1000L // 所有告警共用冷却，2小时内最多一次
    private const val LOW_MEMORY_EVENT_TAG = "LOW_MEMORY_SNAPSHOT"

    private var workerThread: HandlerThread? = null
    /**
     * Null before initialize and after stop; recordLowMemorySnapshot then runs its work on the
     * caller's thread instead.
     */
    internal var workerHandler: Handler? = null

    /**
     * Blocks a second initialize; stop resets it.
     */
    @Volatile
    internal var isInitialized = false
    /**
     * Zero means not started, which makes isStartupGraceActive return false.
     */
    @Volatile
    private var monitorStartedAt = 0L
    @Volatile
    private var lastLowMemoryEventAt = 0L

    private val gson = Gson()
    /**
     * Oldest first, trimmed to the newest TREND_SAMPLE_COUNT entries after each round.
     */
    private val historySamples = CopyOnWriteArrayList<SampleSnapshot>()
    @Volatile
    private var lastSample: SampleSnapshot? = null

    // 上次CPU采样数据
    private var lastAppStat: ProcStat? = null
    /**
     * Previous /proc readings; CPU usage is the difference between these and the current readings,
     * so the first round has no usage value.
     */
    private var lastTotalStat: TotalStat? = null

    /**
     * Message type and topic used when publishing the report through EMQXHelper.
     */
    private const val MEMORY_TYPE = "upMemInfo"
    private const val MQTT_TOPIC = "lkMTopic"

    /**
     * Numeric form of one round, parsed back from the formatted strings; a CPU value of -1 means
     * the source string was "N/A".
     */
    private data class SampleSnapshot(
        val timestamp: Long,
        val jvmUsedBytes: Long,
        val pssBytes: Long,
        val systemAvailBytes: Long,
        val appCpuPercent: Double,
        val totalCpuPercent: Double
    )

    /**
     * Holds every size as a formatted string such as "123.46 MB", not as raw bytes.
     */
    data class MemoryInfo(
        val timestamp: Long,
        val jvmMax: String,
        val jvmTotal: String,
        val jvmFree: String,
        val jvmUsed: String,
        val pssTotal: String,
        val systemTotal: String,
        val systemAvailable: String,
        val systemThreshold: String,
        val lowMemory: Boolean
    ): Serializable

    data class CpuInfo(
        val appCpuUsage: String,
        val totalCpuUsage: String
    ): Serializable

    /**
     * Signed, formatted change since the previous round, or "首次采样" on the first round.
     */
    data class DeltaInfo(
        val jvmUsedDelta: String,
        val pssDelta: String,
        val systemAvailDelta: String,
        val appCpuDelta: String
    )

    data class TrendInfo(val delta: DeltaInfo, val overall: OverallTrend)

    /**
     * Arrows "↑", "↓" or "→" from calculateTrendDirection, plus a combined text used in log
     * headers and the report.
     */
    data class OverallTrend(
        val jvmTrend: String,
        val pssTrend: String,
        val memoryTrendDesc: String
    )

    /**
     * 资源上报数据类（通过EMQX上报到服务端）
     */
    data class ResourceReportData(
        val machineId: String,
        val timestamp: Long,
        val jvmUsed: String,
        val jvmMax: String,
        val pssTotal: String,
        val systemAvailable: String,
        val systemTotal: String,
        val lowMemory: Boolean,
        val appCpu: String,
        val totalCpu: String,
        val jvmTrend: String = "",
        val pssTrend: String = "",
        val trendDesc: String = "",
        val jvmDelta: String = "",
        val pssDelta: String = ""
    ): Serializable

    /**
     * Must be called once before periodic sampling runs; repeated calls are ignored until stop.
     */
    fun initialize(context: Context) {
        if (isInitialized) {
            ALog.w(TAG, "已经初始化，跳过")
            return
        }
        // The application context outlives any Activity, and the worker thread keeps this context
        // for as long as sampling runs.
        val appContext = context.applicationContext
        isInitialized = true
        monitorStartedAt = System.currentTimeMillis()

        // 使用 HandlerThread 进行采样，避免占用业务线程和主线程
        workerThread = HandlerThread(TAG).also { it.start() }
        // Every sample and every posted low-memory snapshot runs serially on this one looper, so
        // the shared fields are only touched from this thread.
        workerHandler = Handler(workerThread!!.looper)

        ALog.i(TAG, "设备资源监控启动，采样间隔: ${SAMPLE_INTERVAL_MS / 1000}s，趋势采样次数: $TREND_SAMPLE_COUNT")

        // 立即采样一次
        workerHandler?.post { sampleAndReport(appContext) }

        // 定时采样
        startPeriodicSampling(appContext)
    }

    /**
     * Logs an immediate memory and CPU snapshot, rate-limited; the level is only logged and does
     * not change any behaviour.
     */
    fun recordLowMemorySnapshot(context: Context, level: Int, source: String = "onTrimMemory") {
        val now = System.currentTimeMillis()
        // For example, calls at t and t+30 s give one snapshot, because the second call is within
        // the 60 s cooldown.
        if (now - lastLowMemoryEventAt < LOW_MEMORY_EVENT_COOLDOWN_MS) {
            ALog.w(LOW_MEMORY_EVENT_TAG, "skip low memory snapshot, cooldown active, source=$source, level=$level")
            return
        }
        // The time is stored before the work runs, so a snapshot that fails still starts the
        // cooldown.
        lastLowMemoryEventAt = now
        val appContext = context.applicationContext
        val snapshotAction = Runnable {
            try {
                // updateLastStat = false keeps the CPU baseline of the periodic samples unchanged,
                // while still reading that baseline to compute usage.
                logLowMemorySnapshot(level, source, collectMemoryInfo(appContext), collectCpuInfo(updateLastStat = false))
            } catch (e: Exception) {
                ALog.e(LOW_MEMORY_EVENT_TAG, "low memory snapshot failed: ${e.message}")
            }
        }
        // Without a worker handler (not initialized or stopped), the snapshot runs synchronously
        // on the calling thread.
        workerHandler?.post(snapshotAction) ?: snapshotAction.run()
    }

    fun stop() {
        isInitialized = false
        // Removing all callbacks drops the pending PeriodicSamplingRunnable, which ends the
        // self-rescheduling chain.
        workerHandler?.removeCallbacksAndMessages(null)
        workerHandler = null
        // quitSafely lets messages that are already due finish before the looper exits.
        workerThread?.quitSafely()
        workerThread = null
        historySamples.clear()
        lastSample = null
        lastAppStat = null
        lastTotalStat = null
        // Back to zero so no grace period applies until the next initialize sets a new start time.
        monitorStartedAt = 0L
        ALog.i(TAG, "设备资源监控已停止")
    }

    private fun startPeriodicSampling(context: Context) {
        // 使用 Runnable 实现定时采样，在子线程执行
        workerHandler?.postDelayed(PeriodicSamplingRunnable(context), SAMPLE_INTERVAL_MS)
    }

    /**
     * Reposts itself after each run, so the interval is measured from the end of one sample to the
     * start of the next; once workerHandler is null, the chain stops.
     */
    private class PeriodicSamplingRunnable(private val context: Context) : Runnable {
        override fun run() {
            sampleAndReport(context)
            workerHandler?.postDelayed(this, SAMPLE_INTERVAL_MS)
        }
    }

    /**
     * 采样并上报 (在子线程执行)
     */
    internal fun sampleAndReport(context: Context) {
        // Order matters: calculateTrend reads lastSample and history before they are updated, and
        // checkMemoryAlert appends the current snapshot to the history itself.
        try {
            // 在子线程中收集所有资源信息
            val memInfo = collectMemoryInfo(context)
            // The default call replaces the CPU baseline, so each periodic sample measures usage
            // since the previous one.
            val cpuInfo = collectCpuInfo()
            val snapshot = createSnapshot(memInfo, cpuInfo)
            val trendInfo = calculateTrend(snapshot)

            // 日志输出（在子线程，不会阻塞主线程）
            logResourceInfo(memInfo, cpuInfo, trendInfo)

            // 上报到服务端
            reportToServer(memInfo, cpuInfo, trendInfo)

            // 告警检查
            checkMemoryAlert(context, memInfo, trendInfo)

            // 更新历史
            lastSample = snapshot
            // After the add, the loop trims from the front, keeping the newest TREND_SAMPLE_COUNT
            // samples.
            historySamples.add(snapshot)
            while (historySamples.size > TREND_SAMPLE_COUNT) {
                historySamples.removeAt(0)
            }
        } catch (e: Exception) {
            // A failure skips the history update for this round; the periodic runnable still
            // reposts itself because the exception does not leave this method.
            ALog.e(TAG, "采样失败: ${e.message}")
        }
    }

    /**
     * 创建样本快照
     */
    private fun createSnapshot(mem: MemoryInfo, cpu: CpuInfo): SampleSnapshot {
        // Going through the strings loses precision: for example, "123.46 MB" parses back to
        // 129,457,192 bytes, whatever the exact original value was.
        return SampleSnapshot(
            timestamp = mem.timestamp,
            jvmUsedBytes = parseBytes(mem.jvmUsed),
            pssBytes = parseBytes(mem.pssTotal),
            systemAvailBytes = parseBytes(mem.systemAvailable),
            appCpuPercent = parsePercent(cpu.appCpuUsage),
            totalCpuPercent = parsePercent(cpu.totalCpuUsage)
        )
    }

    /**
     * 计算趋势：与上次采样比较 + 与历史样本趋势比较
     */
    private fun calculateTrend(current: SampleSnapshot): TrendInfo {
        // 相邻两次采样的差值
        val last = lastSample
        // A CPU delta is given only when both rounds have a real value; -1 on either side gives
        // "N/A".
        val delta: DeltaInfo = if (last != null) {
            DeltaInfo(
                jvmUsedDelta = formatDelta(current.jvmUsedBytes - last.jvmUsedBytes),
                pssDelta = formatDelta(current.pssBytes - last.pssBytes),
                systemAvailDelta = formatDelta(current.systemAvailBytes - last.systemAvailBytes),
                appCpuDelta = if (current.appCpuPercent < 0 || last.appCpuPercent < 0) "N/A" else formatDeltaPercent(current.appCpuPercent - last.appCpuPercent)
            )
        } else {
            DeltaInfo("首次采样", "首次采样", "首次采样", "首次采样")
        }

        // 整体趋势：基于历史样本（每次包含最近6次）
        val overall: OverallTrend = calculateOverallTrend()

        return TrendInfo(delta, overall)
    }

    /**
     * 基于最近6次采样计算整体内存趋势
     */
    private fun calculateOverallTrend(): OverallTrend {
        val samples = historySamples
        // With zero or one sample, both trends are flat and the text is "样本不足".
        if (samples.size < 2) {
            return OverallTrend("→", "→", "样本不足")
        }

        val jvmValues: List<Long> = samples.map { it.jvmUsedBytes }
        val jvmTrend: String = calculateTrendDirection(jvmValues)

        val pssValues: List<Long> = samples.map { it.pssBytes }
        val pssTrend: String = calculateTrendDirection(pssValues)
        val memoryTrendDesc: String =
            "${if (jvmTrend == "↑") "JVM内存上升" else if (jvmTrend == "↓") "JVM内存下降" else "JVM内存平稳"} | " +
            "${if (pssTrend == "↑") "PSS上升" else if (pssTrend == "↓") "PSS下降" else "PSS平稳"}"

        return OverallTrend(jvmTrend, pssTrend, memoryTrendDesc)
    }

    /**
     * 简单线性回归判断趋势方向
     */
    private fun calculateTrendDirection(values: List<Long>): String {
        if (values.size < 2) return "→"

        // x is the sample index 0..n-1, so the slope is in bytes per sample.
        val xList: List<Double> = (values.indices).map { it.toDouble() }
        val yList: List<Double> = values.map { it.toDouble() }
        val xMean: Double = xList.average()
        val yMean: Double = yList.average()

        var numerator: Double = 0.0
        var denominator: Double = 0.0
        for (pair in xList.zip(yList)) {
            val (x, y) = pair
            numerator += (x - xMean) * (y - yMean)
            denominator += (x - xMean) * (x - xMean)
        }

        // The denominator is non-zero whenever there are at least two distinct x values, which the
        // size check above ensures.
        val slope: Double = if (denominator != 0.0) numerator / denominator else 0.0

        // 斜率阈值 (根据数据波动范围调整)
        val maxVal: Long = values.maxOrNull()!!
        val minVal: Long = values.minOrNull()!!
        val range: Double = (maxVal - minVal).toDouble()
        val threshold = maxOf(range * 0.05, 1024.0 * 1024.0) // 至少 1MB

        return when {
            slope > threshold -> "↑"
            slope < -threshold -> "↓"
            else -> "→"
        }
    }

    /**
     * For example, -2048 gives "-2.00 KB ↓", and 0 gives "0 B →".
     */
    private fun formatDelta(deltaBytes: Long): String {
        return when {
            deltaBytes > 0 -> "+${formatBytes(deltaBytes)} ↑"
            deltaBytes < 0 -> "-${formatBytes(abs(deltaBytes))} ↓"
            else -> "0 B →"
        }
    }

    private fun formatDeltaPercent(delta: Double): String {
        return when {
            delta > 0 -> "+${String.format(Locale.getDefault(), "%.1f", delta)}% ↑"
            // A negative value already carries its minus sign from the format, so no sign is
            // added.
            delta < 0 -> "${String.format(Locale.getDefault(), "%.1f", delta)}% ↓"
            else -> "0.0% →"
        }
    }

    // ==================== 采集方法 ====================

    private fun collectMemoryInfo(context: Context): MemoryInfo {
        val runtime = Runtime.getRuntime()
        val activityManager = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager

        // JVM 内存
        val jvmMax = runtime.maxMemory()
        val jvmTotal = runtime.totalMemory()
        val jvmFree = runtime.freeMemory()
        // Used means allocated heap minus free heap within the current totalMemory, compared later
        // against maxMemory.
        val jvmUsed = jvmTotal - jvmFree

        // 系统内存
        val memInfo = ActivityManager.MemoryInfo()
        activityManager.getMemoryInfo(memInfo)

        // 进程 PSS
        var pssBytes = 0L
        try {
            val myPid = android.os.Process.myPid()
            val pi = activityManager.getProcessMemoryInfo(intArrayOf(myPid))
            // totalPss is in KB, hence × 1024; a failed or empty query leaves PSS at 0.
            pssBytes = pi?.firstOrNull()?.totalPss?.let { it.toLong() * 1024L } ?: 0L
        } catch (e: Exception) {
            ALog.w(TAG, "获取PSS失败: ${e.message}")
        }

        return MemoryInfo(
            timestamp = System.currentTimeMillis(),
            jvmMax = formatBytes(jvmMax),
            jvmTotal = formatBytes(jvmTotal),
            jvmFree = formatBytes(jvmFree),
            jvmUsed = formatBytes(jvmUsed),
            pssTotal = formatBytes(pssBytes),
            systemTotal = formatBytes(memInfo.totalMem),
            systemAvailable = formatBytes(memInfo.availMem),
            systemThreshold = formatBytes(memInfo.threshold),
            lowMemory = memInfo.lowMemory
        )
    }

    /**
     * Returns "N/A" for both values on the first call, or whenever a /proc read fails or no ticks
     * have passed.
     */
    private fun collectCpuInfo(updateLastStat: Boolean = true): CpuInfo {
        val pid = android.os.Process.myPid()
        var appCpuUsage = -1.0
        var totalCpuUsage = -1.0

        try {
            val currentAppStat = readProcStat(pid)
            val currentTotalStat = readTotalStat()

            // The baseline is replaced only when both reads succeed, so a failed read keeps the
            // older baseline for the next round.
            if (currentAppStat != null && currentTotalStat != null) {
                val lastApp = lastAppStat
                val lastTotal = lastTotalStat
                if (lastApp != null && lastTotal != null) {
                    appCpuUsage = calculateAppCpuUsage(currentAppStat, currentTotalStat, lastApp, lastTotal)
                    totalCpuUsage = calculateTotalCpuUsage(currentTotalStat, lastTotal)
                }

                if (updateLastStat) {
                    lastAppStat = currentAppStat
                    lastTotalStat = currentTotalStat
                }
            }
        } catch (e: Exception) {
            ALog.w(TAG, "获取CPU信息失败: ${e.message}")
        }

        return CpuInfo(
            appCpuUsage = if (appCpuUsage >= 0) "${String.format(Locale.getDefault(), "%.1f", appCpuUsage)}%" else "N/A",
            totalCpuUsage = if (totalCpuUsage >= 0) "${String.format(Locale.getDefault(), "%.1f", totalCpuUsage)}%" else "N/A"
        )
    }

    private fun readProcStat(pid: Int): ProcStat? {
        return try {
            // Fields 14 and 15 of /proc/<pid>/stat (indices 13 and 14) are this process's user and
            // system CPU time in clock ticks.
            BufferedReader(FileReader("/proc/$pid/stat")).use { reader ->
                val line = reader.readLine()
                if (line != null) {
                    val parts = line.split(" ")
                    // More than 15 tokens are required; a short or empty line gives null, which
                    // leaves the CPU values at -1.
                    if (parts.size > 15) {
                        ProcStat(
                            utime = parts[13].toLongOrNull() ?: 0,
                            stime = parts[14].toLongOrNull() ?: 0
                        )
                    } else null
                } else null
            }
        } catch (e: Exception) {
            null
        }
    }

    private fun readTotalStat(): TotalStat? {
        return try {
            BufferedReader(FileReader("/proc/stat")).use { reader ->
                val line = reader.readLine()
                // The first line is the aggregate "cpu " line; blank tokens are dropped because
                // the label is followed by more than one space.
                if (line != null && line.startsWith("cpu ")) {
                    val parts = line.split(" ").filter { it.isNotBlank() }
                    // Indices 1..7 must exist, so at least eight tokens are needed.
                    if (parts.size > 7) {
                        TotalStat(
                            user = parts[1].toLongOrNull() ?: 0,
                            nice = parts[2].toLongOrNull() ?: 0,
                            system = parts[3].toLongOrNull() ?: 0,
                            idle = parts[4].toLongOrNull() ?: 0,
                            iowait = parts[5].toLongOrNull() ?: 0,
                            irq = parts[6].toLongOrNull() ?: 0,
                            softirq = parts[7].toLongOrNull() ?: 0
                        )
                    } else null
                } else null
            }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * The process's share of all ticks, scaled by the core count. For example, 50 process ticks of
     * 1000 total on 8 cores gives 5% × 8 = 40%, so values above 100% are possible.
     */
    private fun calculateAppCpuUsage(current: ProcStat, currentTotal: TotalStat, last: ProcStat, lastTotal: TotalStat): Double {
        val appDelta = (current.utime + current.stime) - (last.utime + last.stime)
        val totalDelta = currentTotal.total() - lastTotal.total()
        return if (totalDelta > 0) (appDelta.toDouble() / totalDelta) * 100.0 * Runtime.getRuntime().availableProcessors() else -1.0
    }

    /**
     * Busy share of all ticks, with iowait counted as busy. For example, total 1000 and idle 700
     * gives 30%; no elapsed ticks gives -1.
     */
    private fun calculateTotalCpuUsage(current: TotalStat, last: TotalStat): Double {
        val totalDelta = current.total() - last.total()
        val idleDelta = current.idle - last.idle
        return if (totalDelta > 0) ((totalDelta - idleDelta).toDouble() / totalDelta) * 100.0 else -1.0
    }

    private fun checkMemoryAlert(context: Context, mem: MemoryInfo, trend: TrendInfo) {
        val now = System.currentTimeMillis()
        val jvmUsedBytes = parseBytes(mem.jvmUsed)
        val jvmMaxBytes = parseBytes(mem.jvmMax)
        val pssBytes = parseBytes(mem.pssTotal)
        // The ratio is against maxMemory; a zero max gives 0, so the JVM rule cannot fire.
        val jvmPercent = if (jvmMaxBytes > 0) jvmUsedBytes.toDouble() / jvmMaxBytes else 0.0

        // The log line reports the remaining grace period in seconds, clamped at zero.
        if (isStartupGraceActive(now)) {
            ALog.w(TAG, "内存告警启动保护期内跳过，剩余=${(ALERT_STARTUP_GRACE_MS - (now - monitorStartedAt)).coerceAtLeast(0) / 1000}s，PSS=${mem.pssTotal}，JVM=${mem.jvmUsed}/${mem.jvmMax}")
            return
        }

        // Each rule calls triggerAlert on its own, but the first alert that is saved records the
        // time, so later rules in the same pass hit the shared cooldown.
        if (jvmPercent > JVM_HIGH_THRESHOLD && jvmUsedBytes >= JVM_HIGH_MIN_USED_BYTES) {
            triggerAlert(
                context,
                "JVM内存过高",
                "JVM已用 ${mem.jvmUsed} / ${mem.jvmMax} (${String.format(Locale.getDefault(), "%.1f", jvmPercent * 100)}%)，已超过最低告警水位 ${formatBytes(JVM_HIGH_MIN_USED_BYTES)}"
            )
        }
        if (mem.lowMemory) {
            triggerAlert(
                context,
                "系统低内存",
                "系统低内存触发！可用: ${mem.systemAvailable} / ${mem.systemTotal}"
            )
        }
        // The current snapshot is appended here because history is updated only after this check;
        // six values therefore need five earlier samples.
        val pssSamples = (historySamples + createSnapshot(mem, CpuInfo("N/A", "N/A"))).takeLast(TREND_SAMPLE_COUNT)
        if (pssSamples.size >= TREND_SAMPLE_COUNT) {
            val pssValues = pssSamples.map { it.pssBytes }
            // Growth is measured from the first to the last value of the window, not from its
            // minimum to its maximum.
            val pssIncrease = pssValues.last() - pssValues.first()
            // All three must hold. For example, PSS going 420 → 530 MB with a rising slope passes
            // (≥ 500 MB, +110 MB), while 520 → 580 MB fails the growth condition.
            if (pssBytes >= PSS_ALERT_MIN_BYTES &&
                pssIncrease >= PSS_TREND_MIN_INCREASE_BYTES &&
                calculateTrendDirection(pssValues) == "↑"
            ) {
                triggerAlert(
                    context,
                    "PSS持续上升",
                    "PSS ${TREND_SAMPLE_COUNT}次趋势上升，累计增长 ${formatBytes(pssIncrease)}，当前 ${mem.pssTotal}，最低告警水位 ${formatBytes(PSS_ALERT_MIN_BYTES)}，增长阈值 ${formatBytes(PSS_TREND_MIN_INCREASE_BYTES)}: ${pssValues.joinToString(" -> ") { formatBytes(it) }}"
                )
            }
        }
    }

    private fun triggerAlert(context: Context, alertType: String, detail: String) {
        if (isAlertInCooldown()) {
            ALog.w(TAG, "内存告警[$alertType]处于冷却期，跳过邮件发送")
            return
        }
        // Runs only outside the cooldown; the time is recorded after this call returns.
        ExceptionMailReporter.saveMemoryAlertReport(
            context,
            alertType,
            detail
        )
        recordAlertTime()
        ALog.e(TAG, "内存告警触发[$alertType]: $detail")
    }

    private fun isStartupGraceActive(now: Long): Boolean {
        return monitorStartedAt > 0 && now - monitorStartedAt < ALERT_STARTUP_GRACE_MS
    }

    /**
     * A missing key reads as 0 and so is never in cooldown; an MMKV error also counts as not in
     * cooldown.
     */
    private fun isAlertInCooldown(): Boolean {
        return try {
            val kv = MMKV.defaultMMKV()
            val lastTime = kv.decodeLong("KEY_LAST_MEMORY_ALERT_MAIL_TIME", 0L)
            System.currentTimeMillis() - lastTime < ALERT_COOLDOWN_MS
        } catch (_: Exception) { false }
    }

    private fun recordAlertTime() {
        try {
            val kv = MMKV.defaultMMKV()
            kv.encode("KEY_LAST_MEMORY_ALERT_MAIL_TIME", System.currentTimeMillis())
        } catch (e: Exception) {
            ALog.w(TAG, "记录告警冷却时间失败: ${e.message}")
        }
    }

    private fun logResourceInfo(mem: MemoryInfo, cpu: CpuInfo, trend: TrendInfo) {
        val sb = StringBuilder()
        sb.appendLine("====== 设备资源采样 [${trend.overall.memoryTrendDesc}] ======")
        // The machine ID comes from GlobalSDK.sdkUtils and is printed as returned.
        sb.appendLine("时间: ${formatTimestamp(mem.timestamp)}  设备: ${GlobalSDK.sdkUtils.getMachineId()}")
        sb.appendLine()
        sb.appendLine("--- JVM内存 ${trend.overall.jvmTrend} ---")
        sb.appendLine("  最大: ${mem.jvmMax}")
        sb.appendLine("  已用: ${mem.jvmUsed}  (相对上次: ${trend.delta.jvmUsedDelta})")
        sb.appendLine("  空闲: ${mem.jvmFree}")
        sb.appendLine()
        sb.appendLine("--- 进程内存 ${trend.overall.pssTrend} ---")
        sb.appendLine("  PSS: ${mem.pssTotal}  (相对上次: ${trend.delta.pssDelta})")
        sb.appendLine()
        sb.appendLine("--- 系统内存 ---")
        sb.appendLine("  总内存: ${mem.systemTotal}")
        sb.appendLine("  可用: ${mem.systemAvailable}  (相对上次: ${trend.delta.systemAvailDelta})")
        sb.appendLine("  阈值: ${mem.systemThreshold}")
        sb.appendLine("  低内存: ${mem.lowMemory}")
        sb.appendLine()
        sb.appendLine("--- CPU ---")
        sb.appendLine("  App: ${cpu.appCpuUsage}  (相对上次: ${trend.delta.appCpuDelta})")
        sb.appendLine("  总使用率: ${cpu.totalCpuUsage}")
        sb.appendLine("========================")
        ALog.i(TAG, sb.toString())
    }

    private fun logLowMemorySnapshot(level: Int, source: String, mem: MemoryInfo, cpu: CpuInfo) {
        val sb = StringBuilder()
        sb.append("source=").append(source)
            .append(" level=").append(level)
            .append(" time=").append(formatTimestamp(mem.timestamp))
            .append(" machineId=").append(GlobalSDK.sdkUtils.getMachineId().orEmpty())
            .append(" jvmUsed=").append(mem.jvmUsed).append("/").append(mem.jvmMax)
            .append(" jvmTotal=").append(mem.jvmTotal)
            .append(" jvmFree=").append(mem.jvmFree)
            .append(" pssTotal=").append(mem.pssTotal)
            .append(" systemAvailable=").append(mem.systemAvailable)
            .append(" systemTotal=").append(mem.systemTotal)
            .append(" systemThreshold=").append(mem.systemThreshold)
            .append(" lowMemory=").append(mem.lowMemory)
            .append(" appCpu=").append(cpu.appCpuUsage)
            .append(" totalCpu=").append(cpu.totalCpuUsage)
        ALog.w(LOW_MEMORY_EVENT_TAG, sb.toString())
    }

    private fun reportToServer(mem: MemoryInfo, cpu: CpuInfo, trend: TrendInfo) {
        try {
            val machineId = GlobalSDK.sdkUtils.getMachineId().orEmpty()
            val reportData = ResourceReportData(
                machineId = machineId,
                timestamp = mem.timestamp,
                jvmUsed = mem.jvmUsed,
                jvmMax = mem.jvmMax,
                pssTotal = mem.pssTotal,
                systemAvailable = mem.systemAvailable,
                systemTotal = mem.systemTotal,
                lowMemory = mem.lowMemory,
                appCpu = cpu.appCpuUsage,
                totalCpu = cpu.totalCpuUsage,
                jvmTrend = trend.overall.jvmTrend,
                pssTrend = trend.overall.pssTrend,
                trendDesc = trend.overall.memoryTrendDesc,
                jvmDelta = trend.delta.jvmUsedDelta,
                pssDelta = trend.delta.pssDelta
            )

            // The report goes into data as a JSON string, not as a nested object.
            val pushModel = PushModel<Any>().apply {
                type = MEMORY_TYPE
                msg = "设备资源监控"
                data = gson.toJson(reportData)
            }
            // If the broker is not connected, this round's report is only logged as skipped; it is
            // not queued for later.
            if (EMQXHelper.getInstance().isMqttConnect()) {
                EMQXHelper.getInstance().send(pushModel, MQTT_TOPIC)
                ALog.i(TAG, "MQTT上报成功 [${trend.overall.memoryTrendDesc}]")
            } else {
                ALog.w(TAG, "MQTT未连接，跳过上报")
            }
        } catch (e: Exception) {
            ALog.e(TAG, "MQTT上报失败: ${e.message}")
        }
    }

    // ==================== 工具方法 ====================

    /**
     * 格式化字节数为可读字符串
     */
    private fun formatBytes(bytes: Long): String {
        // Uses 1024-based units and two decimals in the default locale, so the decimal separator
        // may be a comma, which parseBytes accepts.
        return when {
            bytes >= 1024 * 1024 * 1024 -> "${String.format(Locale.getDefault(), "%.2f", bytes.toDouble() / (1024 * 1024 * 1024))} GB"
            bytes >= 1024 * 1024 -> "${String.format(Locale.getDefault(), "%.2f", bytes.toDouble() / (1024 * 1024))} MB"
            bytes >= 1024 -> "${String.format(Locale.getDefault(), "%.2f", bytes.toDouble() / 1024)} KB"
            else -> "$bytes B"
        }
    }

    /**
     * A new SimpleDateFormat is built on each call, so no formatter instance is shared between
     * threads.
     */
    private fun formatTimestamp(timestamp: Long): String {
        val sdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
        return sdf.format(Date(timestamp))
    }

    private fun parseBytes(formatted: String): Long {
        // Reverses formatBytes. Units are checked GB, MB, KB before plain B because all of them
        // end in "B"; for example, "1,50 GB" → 1.5 × 2³⁰ = 1,610,612,736. Unparseable text gives
        // 0.
        val normalized = formatted.trim().uppercase(Locale.US).replace(',', '.')
        return when {
            normalized.endsWith("GB") -> {
                val value = normalized.removeSuffix("GB").trim().toDoubleOrNull() ?: 0.0
                (value * 1024 * 1024 * 1024).toLong()
            }
            normalized.endsWith("MB") -> {
                val value = normalized.removeSuffix("MB").trim().toDoubleOrNull() ?: 0.0
                (value * 1024 * 1024).toLong()
            }
            normalized.endsWith("KB") -> {
                val value = normalized.removeSuffix("KB").trim().toDoubleOrNull() ?: 0.0
                (value * 1024).toLong()
            }
            normalized.endsWith("B") -> normalized.removeSuffix("B").trim().toDoubleOrNull()?.toLong() ?: 0L
            else -> normalized.toDoubleOrNull()?.toLong() ?: 0L
        }
    }

    private fun parsePercent(formatted: String): Double {
        // "12,5%" gives 12.5; "N/A" or anything unparseable gives -1.
        return formatted.replace("%", "").replace(',', '.').replace("N/A", "-1").trim().toDoubleOrNull() ?: -1.0
    }

    // 内部数据类
    private data class ProcStat(val utime: Long, val stime: Long)
    /**
     * The total covers only the seven columns that were read; any later columns on the cpu line
     * are not included.
     */
    private data class TotalStat(val user: Long, val nice: Long, val system: Long, val idle: Long, val iowait: Long, val irq: Long, val softirq: Long) {
        fun total(): Long = user + nice + system + idle + iowait + irq + softirq
    }
}
