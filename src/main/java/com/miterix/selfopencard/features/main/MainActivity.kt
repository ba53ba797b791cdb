package com.miterix.selfopencard.features.main

import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.net.ConnectivityManager
import android.os.Bundle
import android.os.CountDownTimer
import android.os.Environment
import android.os.Handler
import android.view.KeyEvent
import android.widget.Toast
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.blankj.utilcode.util.FileUtils
import com.blankj.utilcode.util.KeyboardUtils
import com.blankj.utilcode.util.NetworkUtils
import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.common.config.Config
import com.miterix.domain.common.config.Constants
import com.miterix.domain.common.config.DomainConfig
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.cwdr.model.rsp.CwdrInstallCustomApkRsp
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.NoCardQRCodeModel
import com.miterix.domain.entity.PushModel
import com.miterix.domain.entity.VersionItemModel
import com.miterix.domain.server.model.req.HuoyanVerifyResultReq
import com.miterix.feature.main.MainViewModel
import com.miterix.feature.receiver.LockScreenBroadcastReceiver
import com.miterix.feature.receiver.NetworkStateReceiver
import com.miterix.feature.webview.WebViewActivity
import com.miterix.selfopencard.App
import com.miterix.selfopencard.features.config.ConfigActivity
import com.miterix.selfopencard.features.open_card_manual.ClearDialog
import com.miterix.selfopencard.features.server.NoCardPayOnlyActivity
import com.miterix.selfopencard.utils.scan.ScanUtils
import com.miterix.shared.common.SharedConstants
import com.miterix.shared.scheduler.AppSchedulerManager
import com.miterix.shared.utils.AppUtils
import com.miterix.shared.utils.VersionUtils
import com.miterix.shared.utils.toast.ToastUtils
import com.miterix.startup.TaskProvider
import com.miterix.ui_base.components.GlobalAdLoadingHost
import com.miterix.ui_base.components.GlobalCommonDialogHost
import com.miterix.ui_base.components.GlobalFeatureDialogController
import com.miterix.ui_base.components.GlobalFeatureDialogHost
import com.miterix.ui_base.components.HZCodeGuidDialogHost
import com.miterix.ui_base.components.UpdateDownloadDialog
import com.miterix.ui_base.components.UpdatingNoticeDialog
import com.miterix.ui_base.session.GlobalSession
import com.miterix.ui_base.theme.SelfOpenCardTheme
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import com.miterix.ui_base.utils.log.AppExitCapture
import com.miterix.ui_base.utils.log.LogUtils
import com.miterix.ui_base.utils.scan.ScanKeyUtils
import com.miterix.ui_base.utils.view.timesClick
import com.miterix.ui_base.utils.voice.VoiceUtil
import com.miterix.vendor.SDKUtils
import dagger.hilt.android.AndroidEntryPoint
import java.io.File
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint
class MainActivity : Hilt_MainActivity() {
    companion object {
        var isHotFix = false
        var fragmentDatas: HashMap<String, Bundle> = HashMap<String, Bundle>()
    }

    private var bugVersionModel: VersionItemModel? = null
    private var funVersionModel: VersionItemModel? = null
    var isInScan: Boolean = false

    private var lockScreenReceiver: LockScreenBroadcastReceiver? = null

    private var mCaps: Boolean = false

    @Inject
    lateinit var sdkUtils: SDKUtils

    @Inject
    lateinit var taskProvider: TaskProvider
    private var updateDownloadTimeout: CountDownTimer? = null
    private var updateTimeoutCanceled: Boolean = false

    private var headerRightText: String by mutableStateOf("V${SharedConstants.versionName}")
    private var tecTagName: String by mutableStateOf("示例自助机")
    private var showTecTag: Boolean by mutableStateOf(true)
    internal var showNetState: Boolean by mutableStateOf(false)
    private var showUpdateDot: Boolean by mutableStateOf(false)
    private var isAtHome: Boolean by mutableStateOf(true)
    private var mainNavTarget: String? by mutableStateOf(null)

    private val viewModel: MainViewModel by viewModels()

    private var networkStateReceiver: NetworkStateReceiver = NetworkStateReceiver()
    private var isStartInput = true
    private var scanContent: StringBuffer = StringBuffer()

    private val mHandler = Handler()
    private val mScanFinishRunnable = Runnable {
        if (!isInScan) {
            isInScan = true
            ThreadUtils.runOnMainDelayed(300) { isInScan = false }
            LogUtils.d("kecode", scanContent.toString().logEncrypt())
            val model = PushModel<Any>()
            model.data = scanContent.toString()
            model.type = "scan_input"
            scanContent = StringBuffer()
            EventBus.getDefault().post(model)
        }
    }
    private var showUpdateDownloadDialog: Boolean by mutableStateOf(false)
    private var updateDownloadProgress: Float by mutableStateOf(0f)
    private var showUpdatingNoticeDialog: Boolean by mutableStateOf(false)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(null)
        setContent {
            SelfOpenCardTheme(
                headerRightText = headerRightText,
                showNetState = showNetState,
                showTecTag = showTecTag,
                tecTagName = tecTagName,
                showUpdateDot = showUpdateDot,
                onHeaderRightClick = { onHeaderTimeClick() },
                onHeaderLeftClick = { onHeaderNameClick() }
            ) {
                MainScreen(
                    navTarget = mainNavTarget,
                    onNavTargetConsumed = { mainNavTarget = null },
                    onHomeStateChanged = { isAtHome = it }
                )
                UpdateDownloadDialog(
                    visible = showUpdateDownloadDialog,
                    progress = updateDownloadProgress
                )
                UpdatingNoticeDialog(
                    visible = showUpdatingNoticeDialog,
                    actionText = "后台继续更新",
                    onDismiss = { showUpdatingNoticeDialog = false }
                )
                GlobalAdLoadingHost()
                GlobalCommonDialogHost()
                GlobalFeatureDialogHost()
                HZCodeGuidDialogHost()
            }
        }

        val intentFilter = IntentFilter().apply {
            addAction(ConnectivityManager.CONNECTIVITY_ACTION)
        }
        registerReceiver(networkStateReceiver, intentFilter)
        Config.useFullPack = false
        KeyboardUtils.fixAndroidBug5497(this)
        if (!Config.inConfig) {
            viewModel.updateVer().observe(this) {

            }
        }
        EventBus.getDefault().register(this)
        netCheck()
        setName("V${SharedConstants.versionName}")
        //启动屏幕监听广播
        registerListener()
        initBaiduTts()
        initScanTool()
        LogUtils.i("初始化支付宝")
        AlipayFaceUtils.checkAlipaySmileVersion()
        Config.connectTollSystem = false
        AppSchedulerManager.registerAll(taskProvider.scheduleTask)
        AppSchedulerManager.initialize {
            ALog.i("任务启动成功")
        }
        DomainConfig.isUpdating = false
        AppExitCapture.capture(SIKCore.application)
    }

    private fun onHeaderNameClick() {
        ALog.i("退出点击")
        if (!isAtHome) {
            ALog.i("当前不在首页")
            return
        }
        timesClick(tag = "headerName", times = 5, onUpdateClick = { remaining ->
            ToastUtils.toast("再点击${5 - remaining}次退出")
        }) {
            Config.input = true
            GlobalFeatureDialogController.showPassword(
                onConfirm = { passwd ->
                    if (Config.quitPasswd == passwd || Constants.QUIT_PASSWD == passwd) {
                        if (App.getApp().faceDetectServer.isRunning) {
                            App.getApp().faceDetectServer.stop()
                        }
                        GlobalFeatureDialogController.dismiss()
                        showNavAndStatus()
                        Config.input = false
                        //退出程序
                        android.os.Process.killProcess(android.os.Process.myPid())
                    } else {
                        ToastUtils.toast("密码错误")
                    }
                },
                onCancel = {
                    Config.input = false
                    GlobalFeatureDialogController.dismiss()
                })
        }
    }

    private fun onHeaderTimeClick() {
        ALog.i("配置点击")
        if (!isAtHome) {
            ALog.i("当前不在首页")
            return
        }
        timesClick(tag = "headerTime", times = 5, onUpdateClick = { remaining ->
            ToastUtils.toast("再点击${5 - remaining}次退出")
        }) {
            Config.input = true
            GlobalFeatureDialogController.showPassword(
                onConfirm = { passwd ->
                    if (Config.quitPasswd == passwd || Constants.QUIT_PASSWD == passwd) {
                        Config.input = false
                        GlobalFeatureDialogController.dismiss()
                        if (!Config.inConfig) {
                            Config.inConfig = true
                            Config.isInMain = false
                            Config.setConfig = false
                            setName("V${SharedConstants.versionName}")
                            startActivity(Intent(this, ConfigActivity::class.java))
                            finish()
                        }
                    } else {
                        ToastUtils.toast("密码错误")
                    }
                },
                onCancel = {
                    Config.input = false
                    GlobalFeatureDialogController.dismiss()
                })
        }
    }

    /**
     * 初始化扫码工具
     */
    private fun initScanTool() {
        ScanUtils.getInstance().init(SIKCore.application)
    }

    /**
     * 初始化百度语音SDK
     */
    private fun initBaiduTts() {
        LogUtils.i("开始初始化语音合成SDK")
        VoiceUtil.getInstance().init()
    }

    override fun onDestroy() {
        cancelUpdateDownloadTimeout()
        ScanUtils.getInstance().release()
        EventBus.getDefault().unregister(this)
        lockScreenReceiver?.let { unregisterReceiver(it) }
        lockScreenReceiver = null
        unregisterReceiver(networkStateReceiver)
        super.onDestroy()
    }

    override fun dispatchKeyEvent(event: KeyEvent): Boolean {
        if (event.deviceId > 0) {
            // 如果检测到按键输入，则表明外接了一个键盘,此时弹出一个输入框
            if (isStartInput) {
                val noCardOpenFragment = ClearDialog()
                noCardOpenFragment.show(supportFragmentManager, "NoCardOpenFragment")
                isStartInput = false
            }

            if (event.keyCode == KeyEvent.KEYCODE_ENTER) {
                if (Config.openEnter) {
                    LogUtils.d("输入监听", "回车交系统调用")
                    return super.dispatchKeyEvent(event)
                } else {
                    LogUtils.d("输入监听", "回车交扫码处理")
                    if (Config.inScan) {
                        KeyboardUtils.hideSoftInput(this)
                        onScan(event.keyCode, event)
                    }
                }
                KeyboardUtils.hideSoftInput(this)
                return true
            } else if (Config.inScan) {
                KeyboardUtils.hideSoftInput(this)
                onScan(event.keyCode, event)
                return true
            } else {
                if (Config.input) {
                    return super.dispatchKeyEvent(event)
                } else {
                    KeyboardUtils.hideSoftInput(this)
                }
                return true
            }
        } else {
            return super.dispatchKeyEvent(event)
        }
    }

    //扫码
    fun onScan(keyCode: Int, event: KeyEvent) {
        if (event.action != KeyEvent.ACTION_UP) return
        if (keyCode == 143) {//不处理小键盘
            return
        }
        checkLetterStatus(event)
        when (keyCode) {
            KeyEvent.KEYCODE_SHIFT_LEFT, KeyEvent.KEYCODE_SHIFT_RIGHT -> {
                return
            }

            KeyEvent.KEYCODE_ENTER -> {
                mHandler.removeCallbacks(mScanFinishRunnable)
                mHandler.post(mScanFinishRunnable)
                mCaps = false
                isStartInput = true
            }

            else -> {
                mHandler.removeCallbacks(mScanFinishRunnable)
                mHandler.postDelayed(mScanFinishRunnable, 300)
                scanContent.append(getInputCode(event))
                mCaps = false
            }
        }
    }

    private fun checkLetterStatus(event: KeyEvent) {
        val keyCode = event.keyCode
        // 因为扫码枪扫出来的只有小写，所以在这里根据大小写键的状态进行匹配。
        if (keyCode == KeyEvent.KEYCODE_SHIFT_LEFT || keyCode == KeyEvent.KEYCODE_SHIFT_RIGHT) {
            mCaps = event.action == KeyEvent.ACTION_UP
        }
    }

    private fun getInputCode(event: KeyEvent): Char {
        val keyCode = event.keyCode
        // 键值有些不规律，所以这里分了三段处理，最后编码统一
        if (keyCode >= 29 && keyCode < 55) { // 键值在这个区间的认为是字母
            // 65为A的assic码，29为A的键值。
            return ((if (mCaps) 'A' else 'a') + (keyCode - 29)).toChar()
        } else if (keyCode >= 7 && keyCode < 17) { // 数字键的值在这个区间
            // 7 是 0的键值，48是0的assic值。
            return ('0' + (keyCode - 7))
        } else {
            return ScanKeyUtils.keyValue(mCaps, keyCode)
        }
    }

    /**
     * 注册亮屏、灭屏与解锁广播
     */
    private fun registerListener() {
        val filter = IntentFilter()
        filter.addAction(Intent.ACTION_SCREEN_ON)
        filter.addAction(Intent.ACTION_SCREEN_OFF)
        filter.addAction(Intent.ACTION_USER_PRESENT)
        val receiver = LockScreenBroadcastReceiver()
        registerReceiver(receiver, filter)
        lockScreenReceiver = receiver
    }

    private fun showNavAndStatus() {
        sdkUtils.showNavAndStatus()
    }

    /**
     * 本地推送
     * 事件分发：按优先级把不同 type 拆到独立方法里。
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleEvent(data: PushModel<*>) {
        // 高优结构性事件（切环境/解绑、改栏名、过期、hotfix 关闭、错误回退、技术标签、全量升级入口、
        //   无卡扫码、扫码重初始化、提交成功跳真名信息、清除语音 sn）。
        if (dispatchHighPriorityEvent(data)) return
        // 安装类事件（installSmile / forceInstallAPK / installCustomApk）。
        if (dispatchInstallEvent(data)) return
        // 检查更新入口。
        if (dispatchOperationEvent(data)) return
        // 兜底：网络状态 + 服务器断联横幅。
        dispatchStatusEvent(data)
    }

    private fun dispatchHighPriorityEvent(data: PushModel<*>): Boolean {
        when (data.type) {
            "changeHost", "unbind" -> {
                openConfigPageAndFinish()
                return true
            }
            "setBarName" -> {
                setName(data.data.toString())
                return true
            }
            "expired" -> {
                openRenewPageIfNeed()
                return true
            }
            "dismissHotFix" -> {
                showUpdatingNoticeDialog = false
                return true
            }
            "errorTest" -> {
                AppUtils.restartApp(this)
                return true
            }
            "setTecTag" -> {
                setTecTag(data.data.toString())
                return true
            }
            "showTecTag" -> {
                showTecTag(data.data == true)
                return true
            }
            "fullpackupdate" -> {
                launchAssistUpgrade()
                return true
            }
            "NoCardPayOnly" -> {
                // IsShow 0 是吧台的关闭消息（由 NoCardPayOnlyActivity 自己关闭），只有 1 才打开页面
                (data.data as NoCardQRCodeModel).takeIf { it.isShow == 1 }?.let { openNoCardPayOnlyPage(it) }
                return true
            }
            "reInitScan" -> {
                reInitScanTool()
                return true
            }
            "toHuoYanOpenCardSuccess" -> {
                val rsp = data.data as HuoyanVerifyResultReq
                GlobalSession.realNameSessionStore.setIdCardInfo(
                    rsp.number, rsp.name, rsp.nation, rsp.idPhoto, rsp.livePhoto
                )
                GlobalSession.realNameSessionStore.setActivateInfo(
                    ActivateSessionInfo(
                        idCard = rsp.number,
                        activeTimestamp = System.currentTimeMillis(),
                        activeTime = TimeUtils.nowString("yyyy-MM-dd HH:mm:ss"),
                    )
                )
                mainNavTarget = "main_member_detail"
                return true
            }
            "deletebdsn" -> {
                Config.voiceSN = ""
                return true
            }
            else -> return false
        }
    }

    private fun dispatchInstallEvent(data: PushModel<*>): Boolean {
        when (data.type) {
            "installSmile" -> {
                installSmile(data.data?.toString().orEmpty()) {}
                return true
            }
            "forceInstallAPK" -> {
                downloadAndInstallMainApk(data.data?.toString().orEmpty())
                return true
            }
            "installCustomApk" -> {
                installCustomApkFromEvent(data)
                return true
            }
            else -> return false
        }
    }

    private fun dispatchOperationEvent(data: PushModel<*>): Boolean {
        if (data.type == "update") {
            checkAndHandleUpdate()
            return true
        }
        return false
    }

    private fun dispatchStatusEvent(data: PushModel<*>) {
        showNetState = (data.type == "net") && (data.code == -1)
        if (data.type == "server_disconnect" && !Config.isInMain) {
            LogUtils.i("本地推送", "收到推送：${data.type}")
            Config.isInMain = true
            GlobalFeatureDialogController.showNotice(
                message = "服务器连接失败，请检查服务器"
            )
        }
    }

    private fun launchAssistUpgrade() {
        val intent = packageManager.getLaunchIntentForPackage("com.silverknife.assistupgrade") ?: return
        startActivity(intent)
    }

    private fun openConfigPageAndFinish() {
        Config.setConfig = false
        Config.isInMain = false
        startActivity(Intent(this, ConfigActivity::class.java))
        finish()
    }

    private fun openRenewPageIfNeed() {
        val mainData = MainDataModel.mainData
        if (mainData.autoRenewUrl.isEmpty()) return
        val intent = Intent(this, WebViewActivity::class.java)
        intent.putExtra("url", mainData.autoRenewUrl)
        startActivity(intent)
    }

    private fun openNoCardPayOnlyPage(model: NoCardQRCodeModel) {
        NoCardPayOnlyActivity.start(this, model)
    }

    private fun reInitScanTool() {
        ScanUtils.getInstance().release()
        initScanTool()
    }

    private fun downloadAndInstallMainApk(downloadUrl: String) {
        if (downloadUrl.isBlank()) return
        val mutLiveData = viewModel.downloadFile(downloadUrl, "/sdcard/update.apk")
        mutLiveData.observe(this) {
            installApk()
        }
    }

    private fun installCustomApkFromEvent(data: PushModel<*>) {
        val payload = data.data?.toString().orEmpty()
        if (payload.isBlank()) return
        runCatching {
            globalGson.fromJson(payload, CwdrInstallCustomApkRsp::class.java)
        }.onSuccess {
            installCustomApk(customApkDownloadUrl = it.downloadUrl, packageName = it.packageName) {}
        }.onFailure {
            LogUtils.i("installCustomApk 解析失败: ${it.message}")
        }
    }

    /**
     * 下载更新包并显示进度弹窗；开始下载后 10 秒内没有进度回调则自动关闭弹窗。
     */
    private fun startComposeUpdateDownload(
        version: VersionItemModel,
        onSuccess: (File) -> Unit
    ) {
        if (version.url.isNullOrEmpty()) {
            showUpdateDownloadDialog = false
            return
        }
        showUpdateDownloadDialog = true
        updateDownloadProgress = 0f
        startUpdateDownloadTimeout()
        viewModel.checkAndDownload(version) { progress ->
            if (!updateTimeoutCanceled) {
                cancelUpdateDownloadTimeout()
            }
            updateDownloadProgress = progress.coerceIn(0f, 1f)
        }.observe(this) { file ->
            cancelUpdateDownloadTimeout()
            updateDownloadProgress = 1f
            showUpdateDownloadDialog = false
            onSuccess(file)
        }
    }

    private fun startUpdateDownloadTimeout() {
        cancelUpdateDownloadTimeout()
        updateTimeoutCanceled = false
        updateDownloadTimeout = object : CountDownTimer(10_000L, 1000L) {
            override fun onTick(millisUntilFinished: Long) = Unit
            override fun onFinish() {
                if (!updateTimeoutCanceled) {
                    ALog.e("更新", "下载超时，自动关闭弹窗")
                    showUpdateDownloadDialog = false
                }
            }
        }.also { it.start() }
    }

    private fun cancelUpdateDownloadTimeout() {
        updateTimeoutCanceled = true
        updateDownloadTimeout?.cancel()
        updateDownloadTimeout = null
    }

    private fun checkAndHandleUpdate() {
        LogUtils.i("本地推送", "收到推送：update")
        if (Config.inConfig || Config.isInMain) {
            viewModel.getVersionInfo().observe(this) { versionModel ->
                versionModel.list.orEmpty().forEach { item ->
                    when (item.type) {
                        "bug" -> handleBugUpdate(item)
                        "fun" -> handleFunUpdate(item)
                        "fullpack" -> handleFullPackUpdate(item)
                    }
                }
            }
        }
    }

    private fun handleFunUpdate(version: VersionItemModel) {
        funVersionModel = version
        var hasUpdate = false
        if (VersionUtils.isVersionLow(SharedConstants.versionName, version.version)) {
            hasUpdate = true
        }
        if (hasUpdate) {
            Config.hasUpdate = true
            showUpdateDot = true
        } else {
            Config.hasUpdate = false
            showUpdateDot = false
        }
    }

    private fun handleFullPackUpdate(version: VersionItemModel) {
        if (VersionUtils.isVersionLow(SharedConstants.versionName, version.version)) {
            startComposeUpdateDownload(version) { apkFile ->
                showUpdatingNoticeDialog = true
                val path = Environment.getExternalStorageDirectory().path + File.separator + "update.apk"
                FileUtils.move(apkFile.absolutePath, path)
                LogUtils.i("全量包下载完成")
                installApk()
            }
        }
    }

    private fun handleBugUpdate(version: VersionItemModel) {
        bugVersionModel = version
        if (VersionUtils.isVersionLow(SharedConstants.versionName, version.version)) {
            startComposeUpdateDownload(version) { apkFile ->
                hotFix(apkFile.absolutePath)
            }
        }
    }

    fun setName(wbname: String) {
        headerRightText = wbname
    }

    fun setTecTag(tecTag: String) {
        tecTagName = tecTag
    }

    fun showTecTag(isTecTagShow: Boolean) {
        showTecTag = isTecTagShow
    }

    private fun netCheck() {
        val connectivityManager = getSystemService(CONNECTIVITY_SERVICE) as ConnectivityManager
        if (connectivityManager.activeNetworkInfo == null) {
            showNetState = true
        }
        ThreadUtils.runOnIO {
            val isConnected = NetworkUtils.isAvailable()
            withContext(Dispatchers.Main) {
                showNetState = !isConnected
            }
        }
    }

    private fun installApk(
        packageName: String = this.packageName,
        packagePath: String = "/sdcard/update.apk",
        isAutoStart: Boolean = true
    ) {
        LogUtils.i("开始全量更新")
        sdkUtils.installApk(
            packageName,
            packagePath
        )
    }

    private fun installSmile(
        smileDownloadUrl: String = CwdrServerUrls.smileDownloadUrl,
        onSuccess: () -> Unit,
    ) {
        ToastUtils.toast("开始升级插件，预计30s完成")
        LogUtils.i("开始升级插件，开始下载")
        viewModel.downloadFile(smileDownloadUrl, "/sdcard/smile.apk").observe(this) {
            LogUtils.i("开始安装，20s倒计时开始")
            installApk("com.zenridex.service", "/sdcard/smile.apk", false)
            ThreadUtils.runOnMainDelayed(20 * 1000L) { onSuccess() }
        }
    }

    private fun installCustomApk(
        customApkDownloadUrl: String,
        packageName: String,
        onSuccess: () -> Unit
    ) {
        ToastUtils.toast("开始下载并安装指定Apk，预计30s完成")
        viewModel.downloadFile(customApkDownloadUrl, "/sdcard/customApk.apk").observe(this) {
            LogUtils.i("开始安装，20s倒计时开始")
            installApk(packageName, "/sdcard/customApk.apk", false)
            ThreadUtils.runOnMainDelayed(20 * 1000L) {
                onSuccess()
            }
        }
    }

    private fun hotFix(path: String) {
        showUpdatingNoticeDialog = true
        if (DomainConfig.isUpdating) {
            return
        }
        DomainConfig.isUpdating = true
        isHotFix = true
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (requestCode == Constants.PERMISSIONS_REQUEST) {
            var allPermissionPass = true
            for (grantResult in grantResults) {
                if (grantResult != PackageManager.PERMISSION_GRANTED) {
                    allPermissionPass = false
                }
            }
            if (!allPermissionPass) {
                if (!shouldShowRequestPermissionRationale(Constants.PERMISSION_CAMERA) ||
                    !this.shouldShowRequestPermissionRationale(Constants.PERMISSION_READ_STORAGE) ||
                    !this.shouldShowRequestPermissionRationale(Constants.PERMISSION_WRITE_STORAGE) ||
                    !this.shouldShowRequestPermissionRationale(Constants.PERMISSION_INTERNET) ||
                    !this.shouldShowRequestPermissionRationale(Constants.PERMISSION_ACCESS_NETWORK_STATE) ||
                    !this.shouldShowRequestPermissionRationale(Constants.PERMISSION_READ_PHONE_STATE)
                ) {
                    Toast.makeText(applicationContext, "需要开启摄像头网络文件存储权限", Toast.LENGTH_SHORT)
                        .show()
                }
            }
        }
    }
}
