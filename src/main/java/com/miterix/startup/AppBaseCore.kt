/*
 * Startup sequence, run from the Application. It loads settings, fonts, the SDK, HTTP, the Realm
 * database and crash handling, then publishes Hilt-provided repositories, services and sessions
 * into global holders. machineType and the SDK must exist before httpInit, because the default
 * headers and parameters read them. The HTTP setup attaches device identity to requests for the
 * current host and installs interceptors for charset, DNS fallback, URL decoding, logging,
 * repeat-until-success refunds and network retries. updateDefaultHttpHeaderAndParams and
 * reloadDnsFallback are public and can be called again; each call writes its entries under
 * whichever host is current at that moment.
 */
package com.miterix.startup

import android.app.Application
import android.content.pm.ApplicationInfo
import android.os.Handler
import android.os.Looper
import android.webkit.WebView
import com.valvora.alogx.ALog
import com.valvora.fontmanager.FontManager
import com.valvora.siknet.NetUtil
import com.valvora.siknet.http.HttpUtils
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.valvora.siknet.http.interceptor.DefaultParameterInterceptor
import com.tencent.mmkv.MMKV
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.service.GlobalService
import com.miterix.shared.SharedOption
import com.miterix.shared.common.SharedConstants
import com.miterix.shared.http.CharsetInterceptor
import com.miterix.shared.http.DnsCheckInterceptor
import com.miterix.shared.http.IdempotentUntilSuccessInterceptor
import com.miterix.shared.http.LoggerInterceptor
import com.miterix.shared.http.RetryOnNetworkErrorInterceptor
import com.miterix.shared.http.TryRspBodyURLDecodeInterceptor
import com.miterix.shared.utils.MachineUtils
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.di.RepositoryEntryPoint
import com.miterix.ui_base.di.ServiceEntryPoint
import com.miterix.ui_base.di.SessionEntryPoint
import com.miterix.ui_base.monitor.CrashHandler
import com.miterix.ui_base.monitor.DeviceResourceMonitor
import com.miterix.ui_base.monitor.ExceptionMailReporter
import com.miterix.ui_base.session.GlobalSession
import com.miterix.vendor.SDKEntryPoint
import dagger.hilt.android.EntryPointAccessors
import io.realm.Realm
import io.realm.RealmConfiguration

object AppBaseCore {

    /**
     * Kept after init, so later calls to updateDefaultHttpHeaderAndParams can still write the
     * category entry.
     */
    private lateinit var machineType: String

    fun init(app: Application, machineType: String) {
        // Must be set before httpInit, which reads machineType for the "category" entries. The SDK
        // entry point is also set up before httpInit because the headers read
        // GlobalSDK.sdkUtils.getMachineId().
        this.machineType = machineType
        // 设置项加载
        SharedOption.init(app)
        // 字体加载
        FontManager.init(app)
        // sdk hilt注入
        initHiltSDkUtils(app)
        // http加载
        httpInit()
        // 初始化数据库
        Realm.init(app)
        // deleteRealmIfMigrationNeeded wipes the local database instead of migrating it, so stored
        // records are lost whenever the schema changes.
        Realm.setDefaultConfiguration(
            RealmConfiguration.Builder()
                .name("selfopencard.realm")
                .deleteRealmIfMigrationNeeded()
                .build()
        )

        // 非致命异常在主线程弹窗提示
        CrashHandler.getInstance(app)?.onNonFatalException = { throwable, _ ->
            Handler(Looper.getMainLooper()).post {
                // The throwable's message fills a one-button dialog. A fixed fallback text is used
                // when the message is null.
                GlobalCommonDialogController.show(
                    "检测到异常：${throwable.message ?: "未知错误"}",
                    "确定",
                    true
                )
            }
        }
        // 加载HILT repository
        initHiltRepositories(app)
        // 加载HILT service
        initHiltServices(app)
        // 加载HILT session
        initHiltSessions(app)

        // Runs on every startup, so the token and its update time never carry over from a previous
        // run. They are reset to 0 and to empty text.
        clearAuditData()

        // Remote WebView debugging is turned on only when the app's FLAG_DEBUGGABLE bit is set.
        WebView.setWebContentsDebuggingEnabled(
            (app.applicationInfo.flags and ApplicationInfo.FLAG_DEBUGGABLE) != 0
        )

        // 设备资源监控（CPU占用 / 可用内存）
        DeviceResourceMonitor.initialize(app)
        // 补出异常邮件（尝试再次发送磁盘日志目录内的邮件文件）
        ExceptionMailReporter.sendPendingReports(app)
    }

    private fun clearAuditData() {
        MMKV.defaultMMKV().encode("TOKEN_UPDATE_TIME", 0L)
        MMKV.defaultMMKV().encode("TOKEN_DATA", "")
    }

    /**
     * Each initHilt helper pulls objects from a Hilt entry point on the application component and
     * stores them in a global holder. Code that reads those holders must run after init.
     */
    private fun initHiltRepositories(app: Application) {
        val entryPoint = EntryPointAccessors.fromApplication(
            app,
            RepositoryEntryPoint::class.java
        )
        GlobalRepository.billingRepository = entryPoint.billingRepository()
        GlobalRepository.auditRealNameRepository = entryPoint.auditRealNameRepository()
    }

    private fun initHiltServices(app: Application) {
        val entryPoint = EntryPointAccessors.fromApplication(
            app,
            ServiceEntryPoint::class.java
        )
        GlobalService.configService = entryPoint.configService()
        GlobalService.cwdrRecordService = entryPoint.cwdrRecordSercice()
        GlobalService.operationService = entryPoint.operationService()
        GlobalService.queryService = entryPoint.queryService()
    }

    private fun initHiltSessions(app: Application) {
        val entryPoint = EntryPointAccessors.fromApplication(
            app,
            SessionEntryPoint::class.java
        )
        GlobalSession.realNameSessionStore = entryPoint.realNameSessionStore()
        GlobalSession.noCertSessionStore = entryPoint.noCertSessionStore()
    }

    private fun initHiltSDkUtils(app: Application) {
        val entryPoint = EntryPointAccessors.fromApplication(
            app,
            SDKEntryPoint::class.java
        )
        // init() is called right after assignment, before httpInit reads getMachineId() for the
        // headers.
        GlobalSDK.sdkUtils = entryPoint.SDKUtils()
        GlobalSDK.sdkUtils.init()
    }

    private fun httpInit() {
        // Default headers and parameters are filled in before any interceptor is added, and both
        // read GlobalSDK and machineType.
        updateDefaultHttpHeaderAndParams()
        // Interceptors are appended in this order. The ?. means nothing is added when
        // HttpUtils.interceptor is null.
        HttpUtils.interceptor?.add(CharsetInterceptor())
        HttpUtils.interceptor?.add(DnsCheckInterceptor())
        HttpUtils.interceptor?.add(TryRspBodyURLDecodeInterceptor())
        HttpUtils.interceptor?.add(LoggerInterceptor())
        // Only the refund URL is listed for repeat-until-success handling.
        HttpUtils.interceptor?.add(
            IdempotentUntilSuccessInterceptor(
                listOf(
                    CwdrServerUrls.refundMoney
                )
            )
        )
        HttpUtils.interceptor?.add(RetryOnNetworkErrorInterceptor(2, 300, 2000))

        reloadDnsFallback()
        HttpUtils.isLoggerInRequest = false
        // Errors not handled elsewhere are only logged, with the request unused. A null message is
        // logged as empty text.
        HttpUtils.defaultErrorFallback = { request, exception ->
            ALog.e("NetException", exception.message ?: "")
        }
    }

    // machine id等初始化完成后方可调用
    fun updateDefaultHttpHeaderAndParams() {
        // Entries are keyed by the host current at call time. After a host switch, the new host
        // gets them only when this runs again. A null machine id is stored as empty text.
        DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost)
            .put(
                "machine_id",
                GlobalSDK.sdkUtils.getMachineId() ?: ""
            )
        DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost)
            .put("SN", MachineUtils.getSN())
        DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost)
            .put("TollSystemIP", Config.tollSystemServer)
        DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost)
            .put("machine_ip", NetUtil.localIpAddress)
        DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost).put("category", machineType)
        // Config.token is read at call time, so a token obtained later reaches the header only
        // after another call.
        DefaultHeaderInterceptor.headersForHost(CwdrServerUrls.currentHost).put("token", Config.token)
        // machine_id, SN, TollSystemIP, machine_ip and category go out both as headers and as
        // parameters. The token is header-only, and version is parameter-only.
        DefaultParameterInterceptor.paramsForHost(CwdrServerUrls.currentHost).put(
            "machine_id",
            GlobalSDK.sdkUtils.getMachineId() ?: ""
        )
        DefaultParameterInterceptor.paramsForHost(CwdrServerUrls.currentHost)
            .put("version", SharedConstants.versionName)
        DefaultParameterInterceptor.paramsForHost(CwdrServerUrls.currentHost)
            .put("SN", MachineUtils.getSN())
        DefaultParameterInterceptor.paramsForHost(CwdrServerUrls.currentHost)
            .put("TollSystemIP", Config.tollSystemServer)
        DefaultParameterInterceptor.paramsForHost(CwdrServerUrls.currentHost)
            .put("machine_ip", NetUtil.localIpAddress)
        DefaultParameterInterceptor.paramsForHost(CwdrServerUrls.currentHost).put("category", machineType)
    }

    fun reloadDnsFallback() {
        // Maps the current host to its fallback host and port in the DNS check tables, replacing
        // any earlier entry for that host.
        DnsCheckInterceptor.hostFallback[CwdrServerUrls.currentHost] = CwdrServerUrls.fallbackHost
        DnsCheckInterceptor.portFallback[CwdrServerUrls.currentHost] = CwdrServerUrls.fallbackPort
    }
}
