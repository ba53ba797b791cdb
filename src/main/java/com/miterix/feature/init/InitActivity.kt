/*
 * Provides a Compose console screen and an activity that provisions a device in one background
 * run. The run picks a free address on the local /24 subnet, applies it to eth0 as a static
 * configuration through the hidden ethernet system service by reflection, checks that the gateway
 * answers ping, then downloads an APK and hands it to SDKUtils for installation. The screen owns
 * the log list and passes its logger into the start and stop callbacks. The activity's running
 * state, which the screen reads, disables the start button while a job is in flight. Each step
 * signals failure with null or false, and the run then ends after logging.
 */
package com.miterix.feature.init

import android.os.Bundle
import androidx.activity.compose.setContent
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.Text
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.lifecycle.lifecycleScope
import com.miterix.ui_base.theme.SelfOpenCardTheme
import com.miterix.ui_base.theme.dp
import com.miterix.vendor.SDKUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import java.net.HttpURLConnection
import java.net.Inet4Address
import java.net.InetAddress
import java.net.NetworkInterface
import java.net.URL
import javax.inject.Inject
import kotlin.coroutines.resume
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

/**
 * 文件路径：com/miterix/feature/init/InitActivity.kt
 * 文件内容：显示初始化过程的日志 UI，提供开始与退出按钮
 */
@androidx.compose.runtime.Composable
private fun InitScreen(
    running: Boolean,
    onStart: (logger: (String) -> Unit) -> Unit,
    onStop: (logger: (String) -> Unit) -> Unit,
    onExit: (logger: (String) -> Unit) -> Unit
) {
    // Compose snapshot state, so each append recomposes the list; it may only be mutated on the UI
    // thread.
    val logs = remember { mutableStateListOf<String>() }
    val listState = rememberLazyListState()
    // Remembered once, so the same logger instance is handed to the activity on every click; it
    // closes over the remembered list.
    val log: (String) -> Unit = remember {
        { line ->
            logs.add(line)
            // Keep only the latest 2000 lines
            if (logs.size > 2000) {
                // Trims from the front so the newest lines stay: at 2001 lines, removeRange(0, 1)
                // drops only the oldest.
                logs.removeRange(0, logs.size - 2000)
            }
        }
    }
    // Keyed on the list size, so the effect restarts after an append and scrolls to the last line.
    LaunchedEffect(logs.size) {
        if (logs.isNotEmpty()) {
            // The emptiness check keeps lastIndex from being -1.
            listState.animateScrollToItem(logs.lastIndex)
        }
    }
    SelfOpenCardTheme {
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(dp(12)),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Text(text = "Init Console", color = Color.Black, modifier = Modifier.padding(bottom = dp(8)))
            // weight(1f) gives the log box all the height left after the title, the buttons and
            // the status line.
            Box(
                modifier = Modifier
                    .weight(1f)
                    .fillMaxWidth()
                    .border(dp(1), Color(0xFFCCCCCC), RoundedCornerShape(dp(8)))
                    .padding(dp(8))
            ) {
                LazyColumn(modifier = Modifier.fillMaxSize(), state = listState) {
                    items(logs) { line ->
                        Text(text = line, color = Color.Black, fontFamily = FontFamily.Monospace)
                    }
                }
            }
            Spacer(modifier = Modifier.height(dp(12)))
            Row(
                modifier = Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.spacedBy(dp(12)),
                verticalAlignment = Alignment.CenterVertically
            ) {
                // The click is logged before onStart runs. The button is disabled while running,
                // so the UI launches only one job at a time.
                Button(
                    onClick = { log("UI: Start clicked"); onStart(log) },
                    modifier = Modifier.weight(1f),
                    enabled = !running
                ) { Text(text = "开始") }
                // Exit always runs stop first, which cancels any job, then onExit, which the
                // activity maps to finish().
                Button(
                    onClick = { log("UI: Exit clicked"); onStop(log); onExit(log) },
                    modifier = Modifier.weight(1f)
                ) { Text(text = "退出") }
            }
            Spacer(modifier = Modifier.height(dp(8)))
            Text(text = if (running) "状态：运行中" else "状态：空闲", color = Color.Gray)
        }
    }
}

/**
 * 设备初始化工具：选一个不冲突的静态 IP，通过系统以太网服务配置，检查网络，再下载并安装 APK。
 * APK 地址与安装包名由启动 Intent 传入（[EXTRA_APK_URL]、[EXTRA_PACKAGE_NAME]）。
 */
@AndroidEntryPoint
class InitActivity : Hilt_InitActivity() {

    /**
     * Intent extra keys, read by apkUrl and by start for the install target.
     */
    companion object {
        const val EXTRA_APK_URL = "apkUrl"
        const val EXTRA_PACKAGE_NAME = "packageName"
    }

    /**
     * Hilt injects this before onCreate, so it can be used from then on.
     */
    @Inject
    lateinit var sdkUtils: SDKUtils

    /** 要下载的 APK 地址；未传入时为空，下载步骤会失败并记录日志 */
    val apkUrl: String
        get() = intent.getStringExtra(EXTRA_APK_URL).orEmpty()

    /** APK 首选保存路径，与 SDKUtils.installApk 的默认路径一致 */
    val preferApkPath: String = "/sdcard/update.apk"

    /**
     * Compose state, so assigning it recomposes InitScreen; it is written on the UI thread by
     * start, stop and the job's finally block.
     */
    private var running by mutableStateOf(false)

    /**
     * Handle of the current run, kept so stop can cancel it; start overwrites it without checking
     * an earlier one.
     */
    private var job: Job? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // InitScreen reads running on each composition, so the start button and the status label
        // follow the activity's state.
        setContent {
            InitScreen(
                running = running,
                onStart = { log -> start(log) },
                onStop = { log -> stop(log) },
                onExit = { finish() }
            )
        }
    }

    /**
     * Runs the steps in order on a background thread; a failed step ends the run with a log line.
     * Lines are posted to the UI thread, since the screen's log list belongs to it.
     */
    private fun start(log: (String) -> Unit) {
        val logToUi: (String) -> Unit = { line -> runOnUiThread { log(line) } }
        running = true
        // Launched in lifecycleScope, so the run is cancelled when the activity is destroyed. It
        // uses the IO dispatcher because the reachability checks and the download block.
        job = lifecycleScope.launch(Dispatchers.IO) {
            try {
                logToUi("Step 1: 选取可用 IP")
                // Up to 30 random attempts; each reachability check can block for up to 500 ms.
                val ip = pickNonConflictingIp(logToUi, 30)
                if (ip == null) {
                    logToUi("未找到可用 IP，结束")
                    return@launch
                }
                logToUi("Step 2: 配置以太网 $ip")
                // On failure the service's method list is dumped, so the reflective signatures can
                // be compared with what the device offers.
                if (!tryConfigureEthernetBySystemApi(ip, logToUi)) {
                    logToUi("以太网配置失败，输出以太网服务方法：")
                    dumpEthernetServiceMethods(logToUi)
                    return@launch
                }
                logToUi("Step 3: 准备 APK 文件")
                // Null means no writable location was found; prepareApkFile has already logged
                // why.
                val apkFile = prepareApkFile(preferApkPath, logToUi) ?: return@launch
                logToUi("Step 4: 下载 APK")
                if (!downloadToFile(apkUrl, apkFile, logToUi)) {
                    return@launch
                }
                // Falls back to this app's own package name when the extra is absent.
                val targetPackage = intent.getStringExtra(EXTRA_PACKAGE_NAME) ?: packageName
                logToUi("Step 5: 安装 $targetPackage")
                sdkUtils.installApk(targetPackage, apkFile.absolutePath)
                logToUi("完成")
            } catch (e: Exception) {
                // Cancellation from stop surfaces here as a CancellationException thrown by delay
                // or the ping wait, so a cancelled run logs an exception line.
                logToUi("异常: ${e.message}")
            } finally {
                // Posting this to the UI thread also covers the early returns and exceptions
                // above.
                runOnUiThread { running = false }
            }
        }
    }

    private fun stop(log: (String) -> Unit) {
        // Logs only when a job is still active, but always cancels and clears it, so a call while
        // idle only resets the state.
        if (job?.isActive == true) {
            log("停止当前任务")
        }
        // Cancellation is cooperative. The download loop and the suspension points react to it,
        // but a blocking isReachable or connect call finishes first.
        job?.cancel()
        job = null
        // Reset at once rather than in the job's finally block, so the start button is enabled
        // again immediately.
        running = false
    }

    /**
     * 在本机所在 /24 网段内随机选地址，ping 不通即视为未被占用。最多尝试 [maxTries] 次，失败返回 null。
     */
    fun pickNonConflictingIp(logToUi: (String) -> Unit, maxTries: Int): String? {
        val local = localIpv4()
        if (local == null) {
            logToUi("未获取到本机 IPv4 地址")
            return null
        }
        val prefix = local.substringBeforeLast('.')
        logToUi("本机 IP: $local")
        repeat(maxTries) { attempt ->
            val candidate = "$prefix.${(100..250).random()}"
            // Skips to the next attempt without logging, but still uses up one of the maxTries
            // attempts.
            if (candidate == local) return@repeat
            // Any exception counts as occupied, so an address whose check failed is never chosen.
            val used = runCatching { InetAddress.getByName(candidate).isReachable(500) }.getOrDefault(true)
            logToUi("尝试 ${attempt + 1}/$maxTries: $candidate ${if (used) "已占用" else "可用"}")
            if (!used) return candidate
        }
        return null
    }

    /**
     * Takes the first IPv4 address of the first interface that is up and not loopback, in
     * enumeration order.
     */
    private fun localIpv4(): String? =
        NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
            .filter { it.isUp && !it.isLoopback }
            .flatMap { it.inetAddresses.toList() }
            .firstOrNull { it is Inet4Address }
            ?.hostAddress

    /**
     * 通过系统 "ethernet" 服务（反射）把 eth0 设为静态 IP：/24 掩码，网关和 DNS 为网段的 .1。
     * 配置后 ping 网关确认网络可用。
     */
    suspend fun tryConfigureEthernetBySystemApi(ip: String, logToUi: (String) -> Unit): Boolean {
        // Looked up by raw name; the result is null on devices without this service.
        val service = getSystemService("ethernet")
        if (service == null) {
            logToUi("系统没有 ethernet 服务")
            return false
        }
        val gateway = ip.substringBeforeLast('.') + ".1"
        try {
            // These are hidden framework classes, so every constructor, field and method is
            // reached by name; a missing member throws, and the catch below reports it.
            val linkAddress = Class.forName("android.net.LinkAddress")
                .getConstructor(InetAddress::class.java, Int::class.javaPrimitiveType)
                .newInstance(InetAddress.getByName(ip), 24)
            val staticClass = Class.forName("android.net.StaticIpConfiguration")
            val staticConfig = staticClass.getConstructor().newInstance()
            staticClass.getField("ipAddress").set(staticConfig, linkAddress)
            staticClass.getField("gateway").set(staticConfig, InetAddress.getByName(gateway))
            // The existing dnsServers list is appended to in place rather than replaced.
            @Suppress("UNCHECKED_CAST")
            (staticClass.getField("dnsServers").get(staticConfig) as MutableList<InetAddress>)
                .add(InetAddress.getByName(gateway))
            val ipConfigClass = Class.forName("android.net.IpConfiguration")
            val ipConfig = ipConfigClass.getConstructor().newInstance()
            // IpAssignment is a nested enum, so its binary name with $ is needed, and
            // valueOf("STATIC") returns the constant.
            val assignmentClass = Class.forName("android.net.IpConfiguration\$IpAssignment")
            ipConfigClass.getMethod("setIpAssignment", assignmentClass)
                .invoke(ipConfig, assignmentClass.getMethod("valueOf", String::class.java).invoke(null, "STATIC"))
            ipConfigClass.getMethod("setStaticIpConfiguration", staticClass).invoke(ipConfig, staticConfig)
            // Some service versions take an interface name plus a configuration and others take
            // only the configuration; the two-argument form is used when it is present.
            val withIface = service.javaClass.methods.firstOrNull {
                it.name == "setConfiguration" && it.parameterTypes.contentEquals(arrayOf(String::class.java, ipConfigClass))
            }
            if (withIface != null) {
                withIface.invoke(service, "eth0", ipConfig)
            } else {
                service.javaClass.getMethod("setConfiguration", ipConfigClass).invoke(service, ipConfig)
            }
            logToUi("已提交静态 IP 配置: $ip 网关 $gateway")
        } catch (e: Exception) {
            logToUi("配置以太网失败: ${e.javaClass.simpleName} ${e.message}")
            return false
        }
        // Waits 3 seconds for the new configuration to take effect before probing the gateway.
        delay(3000)
        // Turns the callback from execCmd into a suspension; the isActive check keeps a callback
        // that arrives after cancellation from resuming it. The ping sends one packet and waits up
        // to 2 seconds.
        val (ok, result) = suspendCancellableCoroutine<Pair<Boolean, String>> { cont ->
            sdkUtils.execCmd("ping -c 1 -W 2 $gateway", false) { isOk: Boolean, message: String ->
                if (cont.isActive) cont.resume(isOk to message)
            }
        }
        logToUi(if (ok) "网关 $gateway 可达" else "网关 $gateway 不可达: $result")
        return ok
    }

    /**
     * 输出系统 "ethernet" 服务的类名和全部方法签名，用于排查不同系统版本的接口差异。
     */
    fun dumpEthernetServiceMethods(logToUi: (String) -> Unit) {
        val service = getSystemService("ethernet")
        if (service == null) {
            logToUi("系统没有 ethernet 服务")
            return
        }
        logToUi("ethernet 服务: ${service.javaClass.name}")
        // Sorted by name, so overloads appear together.
        service.javaClass.methods.sortedBy { it.name }.forEach { method ->
            logToUi("  ${method.name}(${method.parameterTypes.joinToString { it.simpleName }}): ${method.returnType.simpleName}")
        }
    }

    /**
     * 准备 APK 保存文件：优先使用 [path]，其目录不可写时改用应用私有目录。旧文件先删除；都不可用时返回 null。
     */
    fun prepareApkFile(path: String, logToUi: (String) -> Unit): File? {
        // Candidates in order: the given path, the same file name under the external files
        // directory (left out when that directory is null), then the cache directory.
        val candidates = listOfNotNull(File(path), getExternalFilesDir(null)?.let { File(it, File(path).name) }, File(cacheDir, File(path).name))
        for (file in candidates) {
            // A candidate with no parent directory is skipped.
            val dir = file.parentFile ?: continue
            if (!dir.exists()) dir.mkdirs()
            // The old file is deleted before the write check; if the delete fails, the next
            // candidate is tried.
            if (file.exists() && !file.delete()) {
                logToUi("无法删除旧文件: ${file.absolutePath}")
                continue
            }
            // Returns the first candidate whose directory is writable; the file itself is not
            // created here.
            if (dir.canWrite()) {
                logToUi("APK 保存到: ${file.absolutePath}")
                return file
            }
            logToUi("目录不可写: ${dir.absolutePath}")
        }
        logToUi("没有可写的 APK 保存位置")
        return null
    }

    /**
     * 下载 [url] 到 [file]，每 10% 记录一次进度。失败或被取消时删除不完整的文件并返回 false。
     */
    suspend fun downloadToFile(url: String, file: File, logToUi: (String) -> Unit): Boolean = withContext(Dispatchers.IO) {
        // An empty URL, which is what apkUrl yields when the extra is missing, fails before any
        // connection is made.
        if (url.isEmpty()) {
            logToUi("APK 地址为空")
            return@withContext false
        }
        var connection: HttpURLConnection? = null
        try {
            // Allows 15 s to connect and 30 s between reads.
            connection = (URL(url).openConnection() as HttpURLConnection).apply {
                connectTimeout = 15_000
                readTimeout = 30_000
            }
            // Reading responseCode sends the request; any status outside 2xx fails without the
            // body being read.
            if (connection.responseCode !in 200..299) {
                logToUi("下载失败: HTTP ${connection.responseCode}")
                return@withContext false
            }
            // contentLengthLong is -1 when the server sends no length, and progress logging is
            // then turned off.
            val total = connection.contentLengthLong
            var done = 0L
            var lastPercent = -1L
            connection.inputStream.use { input ->
                file.outputStream().use { output ->
                    val buffer = ByteArray(64 * 1024)
                    // Checks the coroutine's isActive once per 64 KB read, so cancellation stops
                    // the copy between reads.
                    while (isActive) {
                        val n = input.read(buffer)
                        if (n < 0) break
                        output.write(buffer, 0, n)
                        done += n
                        if (total > 0) {
                            val percent = done * 100 / total
                            // -1/10 truncates to 0, so 0–9% logs nothing. Reaching 10% gives 1 ≠ 0
                            // and logs a line, and a jump from 8% to 27% logs once, at 27%.
                            if (percent / 10 != lastPercent / 10) {
                                lastPercent = percent
                                logToUi("下载进度: $percent%")
                            }
                        }
                    }
                }
            }
            // Reached when cancellation ended the loop; the partial file is removed.
            if (!isActive) {
                file.delete()
                return@withContext false
            }
            logToUi("下载完成: ${file.absolutePath} ($done 字节)")
            true
        } catch (e: Exception) {
            logToUi("下载失败: ${e.message}")
            // Removes the partial file; the finally block disconnects in every case.
            file.delete()
            false
        } finally {
            connection?.disconnect()
        }
    }
}
