package com.miterix.ui_base.utils.face

import android.os.Build
import android.os.Debug
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import com.evnedor.pbsh.InitFaceManager
import com.evnedor.pbsh.bean.ZFBFaceResult
import com.evnedor.pbsh.listener.OnInitResultCallBack
import com.evnedor.pbsh.listener.OnScanFaceResultCallBack
import com.evnedor.pbsh.utils.Utils
import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.data.alipay.config.AlipayData
import com.miterix.domain.alipay.model.rsp.UserAvatarBody
import com.miterix.domain.alipay.model.rsp.UserInfoBody
import com.miterix.shared.common.SharedConstants
import com.miterix.shared.utils.AppUtils
import com.miterix.shared.utils.ImageUtils
import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.session.GlobalSession
import java.lang.ref.WeakReference
import java.util.concurrent.atomic.AtomicInteger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

object AlipayFaceUtils {
    var useAlipay=true
    private val mainHandler by lazy { Handler(Looper.getMainLooper()) }
    private val backgroundScope = CoroutineScope(SupervisorJob() + Dispatchers.Default)
    private const val TAG = "AlipayFaceUtils"
    private const val START_LOADING_MSG = "正在启动支付宝"
    private const val INIT_LOADING_MSG = "正在初始化"
    private const val REENTER_MSG = "正在启动刷脸，请勿重复点击"
    private const val APP_FOREGROUND_MSG = "APP不在前台无法使用，请重试"
    private const val INIT_FAIL_MSG = "支付宝人脸初始化失败"
    private const val INIT_TIMEOUT_MSG = "支付宝人脸初始化超时，请重试"
    private const val LAUNCH_FAIL_MSG = "支付宝人脸调起失败，请重试"
    private const val LAUNCH_TIMEOUT_MSG = "支付宝人脸调起超时，请重试"
    private const val CALLBACK_TIMEOUT_MSG = "支付宝人脸识别超时，请重试"
    private const val INTERRUPTED_MSG = "人脸识别已中断，请重新开始"
    private const val FACE_INTERRUPTED_CODE = "Z6016"
    private val FACE_REINIT_CODES = setOf(
        FACE_INTERRUPTED_CODE,
        "E69013"
    )
    private const val INIT_TIMEOUT_MS = 60_000L
    private const val FACE_LAUNCH_TIMEOUT_MS = 4_000L
    private const val FACE_CALLBACK_TIMEOUT_MS = 20_000L
    private const val INIT_TO_LAUNCH_GUARD_MS = 2_000L
    private val lock = Any()
    private val sessionIdGenerator = AtomicInteger(1)
    internal val initGeneration = AtomicInteger(0)
    var fManager: InitFaceManager? = null
        private set
    private var initTimeoutRunnable: Runnable? = null
    private var launchTimeoutRunnable: Runnable? = null
    private var callbackTimeoutRunnable: Runnable? = null
    @Volatile
    internal var lastInitSuccessAt: Long = 0L
    @Volatile
    var isAlipayReady = false
        internal set
    @Volatile
    var isAlipayInitInProgress = false
        internal set
    @Volatile
    private var pendingFaceDesc: String? = null
    @Volatile
    private var pendingFaceNeedLaunchGuard = false
    @Volatile
    private var currentLoadingMsg: String? = null

    private data class PendingInitCallback(
        val desc: String,
        val onReady: () -> Unit,
        val onFailed: (String) -> Unit
    )

    private data class FaceRequest(
        val sessionId: Int,
        val desc: String,
        val startAction: (InitFaceManager) -> Unit,
        val onSuccess: (ZFBFaceResult) -> Unit,
        val onFailed: (String) -> Unit,
        val startAt: Long = SystemClock.elapsedRealtime()
    )

    internal enum class InitState {
        IDLE,          // 未初始化
        INITIALIZING,  // 初始化中
        READY,         // 已初始化成功
        FAILED         // 初始化失败，可重试
    }

    private val pendingInitCallbacks = mutableListOf<PendingInitCallback>()
    private var activeRequest: FaceRequest? = null
    internal var initState: InitState = InitState.IDLE

    private val processObserver = object : DefaultLifecycleObserver {
        override fun onStop(owner: LifecycleOwner) {
            val req = activeRequest ?: return
            warn("process onStop, active face request desc=${req.desc}, keep waiting")
        }
    }

    init {
        ProcessLifecycleOwner.get().lifecycle.addObserver(processObserver)
    }

    private fun showLoading(msg: String) {
        runOnMain {
            currentLoadingMsg = msg
            GlobalAdLoadingManager.show(msg)
            log("showLoading msg=$msg")
        }
    }

    private fun dismissLoading() {
        runOnMain {
            if (currentLoadingMsg != null) {
                log("dismissLoading msg=$currentLoadingMsg")
            }
            currentLoadingMsg = null
            GlobalAdLoadingManager.dismiss()
        }
    }

    internal fun runOnMain(block: () -> Unit) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }

    internal fun log(message: String) {
        ALog.i("$TAG $message")
    }

    internal fun warn(message: String) {
        ALog.w("$TAG $message")
    }

    private fun error(message: String, throwable: Throwable? = null) {
        if (throwable == null) {
            ALog.e("$TAG $message")
        } else {
            ALog.e("$TAG $message : ${throwable.message}")
        }
    }

    private fun logFaceMemory(stage: String, req: FaceRequest? = activeRequest) {
        val memoryInfo = Debug.MemoryInfo()
        Debug.getMemoryInfo(memoryInfo)
        val runtime = Runtime.getRuntime()
        val sessionId = req?.sessionId
        val desc = req?.desc
        val pss = formatKb(memoryInfo.totalPss)
        val nativePss = formatKb(memoryInfo.nativePss)
        val dalvikPss = formatKb(memoryInfo.dalvikPss)
        val otherPss = formatKb(memoryInfo.otherPss)
        val nativeHeapAlloc = formatBytes(Debug.getNativeHeapAllocatedSize())
        val jvmUsed = formatBytes(runtime.totalMemory() - runtime.freeMemory())
        log(
            "memory stage=$stage, sessionId=$sessionId, desc=$desc, " +
                    "pss=$pss, nativePss=$nativePss, dalvikPss=$dalvikPss, otherPss=$otherPss, " +
                    "nativeHeapAllocated=$nativeHeapAlloc, jvmUsed=$jvmUsed"
        )
    }

    private fun formatKb(kb: Int): String = formatBytes(kb * 1024L)

    private fun formatBytes(bytes: Long): String {
        return "%.2fMB".format(bytes / 1024.0 / 1024.0)
    }

    internal fun clearInitTimeout() {
        initTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        initTimeoutRunnable = null
    }

    private fun clearLaunchTimeout() {
        launchTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        launchTimeoutRunnable = null
    }

    private fun clearCallbackTimeout() {
        callbackTimeoutRunnable?.let { mainHandler.removeCallbacks(it) }
        callbackTimeoutRunnable = null
    }

    private fun clearAllFaceTimeout() {
        clearLaunchTimeout()
        clearCallbackTimeout()
    }


    internal fun managerId(): String {
        return fManager?.let { "${it::class.java.simpleName}@${System.identityHashCode(it)}" } ?: "null"
    }

    private fun isAppInForeground(): Boolean {
        return ProcessLifecycleOwner.get().lifecycle.currentState.isAtLeast(Lifecycle.State.STARTED)
    }

    /**
     * 清除 manager 引用并重置初始化状态，不调用 manager 自身的 reset()
     */
    internal fun resetManager(reason: String) {
        warn("resetManager, reason=$reason, manager=${managerId()}, initState=$initState")
        initGeneration.incrementAndGet()
        clearInitTimeout()
        clearAllFaceTimeout()
        dismissLoading()
        pendingFaceDesc = null
        pendingFaceNeedLaunchGuard = false
        lastInitSuccessAt = 0L
        fManager = null
        initState = InitState.IDLE
        isAlipayReady = false
        isAlipayInitInProgress = false
        SharedConstants.isAlipayInit = false
    }

    /**
     * 错误码或错误信息命中需要重新初始化 SDK 的错误码时返回 true。
     */
    internal fun shouldReInitSdk(code: String, msg: String): Boolean {
        return FACE_REINIT_CODES.any { target ->
            code == target || msg.contains(target)
        }
    }

    private fun reInitAfterFaceFail(message: String) {
        ensureInit(
            desc = "reInitAfterFaceFail",
            onReady = {
                dismissLoading()
                log("sdk re-init success after face fail, msg=$message")
            },
            onFailed = { initMsg ->
                dismissLoading()
                warn("sdk re-init failed after face fail, msg=$message, initMsg=$initMsg")
            }
        )
    }

    internal fun failAllPendingInit(message: String) {
        val pending = synchronized(lock) {
            pendingInitCallbacks.toList().also { pendingInitCallbacks.clear() }
        }
        pending.forEach { callback ->
            runOnMain { callback.onFailed(message) }
        }
    }

    internal fun flushPendingInit() {
        val pending = synchronized(lock) {
            pendingInitCallbacks.toList().also { pendingInitCallbacks.clear() }
        }
        pending.forEach { callback ->
            runOnMain { callback.onReady() }
        }
    }

    private fun enqueueInit(desc: String, onReady: () -> Unit, onFailed: (String) -> Unit) {
        synchronized(lock) {
            pendingInitCallbacks.add(PendingInitCallback(desc, onReady, onFailed))
        }
        log("enqueueInit desc=$desc, size=${pendingInitCallbacks.size}")
    }

    private fun scheduleInitTimeout(generation: Int) {
        clearInitTimeout()
        initTimeoutRunnable = Runnable {
            if (generation != initGeneration.get()) {
                warn("ignore stale init timeout generation=$generation current=${initGeneration.get()}")
                return@Runnable
            }
            if (initState != InitState.INITIALIZING) return@Runnable
            error("init timeout generation=$generation, manager=${managerId()}")
            resetManager("init timeout")
            initState = InitState.FAILED
            failAllPendingInit(INIT_TIMEOUT_MSG)
        }
        mainHandler.postDelayed(initTimeoutRunnable!!, INIT_TIMEOUT_MS)
    }

    private fun ensureInit(desc: String, onReady: () -> Unit, onFailed: (String) -> Unit) {
        runOnMain {
            when (initState) {
                InitState.READY -> {
                    if (fManager != null && isAlipayReady) {
                        onReady()
                    } else {
                        warn("state ready but manager invalid, force re-init")
                        resetManager("ready but manager invalid")
                        startInit(desc, onReady, onFailed)
                    }
                }

                InitState.INITIALIZING -> {
                    enqueueInit(desc, onReady, onFailed)
                }

                InitState.IDLE, InitState.FAILED -> {
                    startInit(desc, onReady, onFailed)
                }
            }
        }
    }

    private fun startInit(desc: String, onReady: () -> Unit, onFailed: (String) -> Unit) {
        enqueueInit(desc, onReady, onFailed)
        if (initState == InitState.INITIALIZING) {
            log("startInit ignored, already initializing")
            return
        }

        val generation = initGeneration.incrementAndGet()
        initState = InitState.INITIALIZING
        isAlipayInitInProgress = true
        isAlipayReady = false
        SharedConstants.isAlipayInit = false
        showLoading(INIT_LOADING_MSG)
        log("startInit generation=$generation model=${Build.MODEL}, appId=${AlipayData.appId()}, managerBefore=${managerId()}")

        try {
            fManager = InitFaceManager.getInstance()
            fManager?.initData(WeakReference(SIKCore.application), AlipayData.appId())
            fManager?.setZolozConfig(Utils.getZolozConfig())
        } catch (t: Throwable) {
            error("initData exception generation=$generation", t)
            resetManager("initData exception")
            initState = InitState.FAILED
            failAllPendingInit(t.message ?: INIT_FAIL_MSG)
            return
        }

        val manager = fManager
        if (manager == null) {
            error("InitFaceManager is null after initData, generation=$generation")
            resetManager("manager null after initData")
            initState = InitState.FAILED
            failAllPendingInit(INIT_FAIL_MSG)
            return
        }

        manager.setOnPrintLogCallBack { msg ->
            log("sdkLog[generation=$generation]: $msg")
        }

        manager.setOnInitResultCallBack(InitResultCallback(generation, manager))

        manager.setOnScanFaceResultCallBack(ScanFaceResultCallback())

        scheduleInitTimeout(generation)

        try {
            log("call startInitialize generation=$generation manager=${managerId()}")
            manager.startInitialize()
        } catch (t: Throwable) {
            error("startInitialize exception generation=$generation", t)
            resetManager("startInitialize exception")
            initState = InitState.FAILED
            failAllPendingInit(t.message ?: INIT_FAIL_MSG)
        }
    }

    private fun scheduleLaunchTimeout(sessionId: Int) {
        clearLaunchTimeout()
        launchTimeoutRunnable = Runnable {
            val req = activeRequest ?: return@Runnable
            if (req.sessionId != sessionId) return@Runnable
            warn("launch timeout sessionId=$sessionId desc=${req.desc}")
            finishRequestFail(req, LAUNCH_TIMEOUT_MSG, reInitSdk = false)
        }
        mainHandler.postDelayed(launchTimeoutRunnable!!, FACE_LAUNCH_TIMEOUT_MS)
    }

    private fun scheduleCallbackTimeout(sessionId: Int) {
        clearCallbackTimeout()
        callbackTimeoutRunnable = Runnable {
            val req = activeRequest ?: return@Runnable
            if (req.sessionId != sessionId) return@Runnable
            warn("callback timeout sessionId=$sessionId desc=${req.desc}")
            finishRequestFail(req, CALLBACK_TIMEOUT_MSG, reInitSdk = false)
        }
        mainHandler.postDelayed(callbackTimeoutRunnable!!, FACE_CALLBACK_TIMEOUT_MS)
    }

    private fun markLaunchStartedIfActive(sessionId: Int) {
        val req = activeRequest ?: return
        if (req.sessionId != sessionId) return
        clearLaunchTimeout()
        scheduleCallbackTimeout(sessionId)
        log("launch started sessionId=$sessionId desc=${req.desc}")
        logFaceMemory("launch-started", req)
    }

    private fun finishRequestSuccess(req: FaceRequest, result: ZFBFaceResult) {
        if (activeRequest?.sessionId != req.sessionId) {
            warn("finishRequestSuccess ignore stale sessionId=${req.sessionId}")
            return
        }
        clearAllFaceTimeout()
        activeRequest = null
        log(
            "face success sessionId=${req.sessionId}, desc=${req.desc}, " +
                    "cost=${SystemClock.elapsedRealtime() - req.startAt}ms, authCodeEmpty=${result.authCode.isNullOrEmpty()}, " +
                    "ftokenEmpty=${result.ftoken.isNullOrEmpty()}, avatarBase64Length=${result.avatarBase64.length}"
        )
        logFaceMemory("success-before-callback", req)
        runOnMain { req.onSuccess(result) }
    }

    private fun finishRequestFail(req: FaceRequest, message: String, reInitSdk: Boolean) {
        if (activeRequest?.sessionId != req.sessionId) {
            warn("finishRequestFail ignore stale sessionId=${req.sessionId}")
            return
        }
        clearAllFaceTimeout()
        dismissLoading()
        activeRequest = null
        if (reInitSdk) {
            resetManager("face request failed need re-init: $message")
        }
        warn(
            "face fail sessionId=${req.sessionId}, desc=${req.desc}, " +
                    "cost=${SystemClock.elapsedRealtime() - req.startAt}ms, msg=$message, reInitSdk=$reInitSdk"
        )
        logFaceMemory("fail-before-callback", req)
        runOnMain { req.onFailed(message) }
        if (reInitSdk) {
            reInitAfterFaceFail(message)
        }
    }

    internal fun handleFaceSuccess(result: ZFBFaceResult) {
        val req = activeRequest
        if (req == null) {
            warn("handleFaceSuccess but activeRequest is null")
            return
        }
        finishRequestSuccess(req, result)
    }

    internal fun handleFaceFailed(message: String, reInitSdk: Boolean = false) {
        val req = activeRequest
        if (req == null) {
            warn("handleFaceFailed but activeRequest is null, msg=$message")
            return
        }
        finishRequestFail(req, message, reInitSdk)
    }

    private fun startFaceInternal(
        desc: String,
        onSuccess: (ZFBFaceResult) -> Unit,
        onFailed: (String) -> Unit,
        startAction: (InitFaceManager) -> Unit
    ) {
        runOnMain {
            if (!isAppInForeground()) {
                warn("startFaceInternal blocked because app not foreground, desc=$desc")
                dismissLoading()
                onFailed(APP_FOREGROUND_MSG)
                return@runOnMain
            }

            activeRequest?.let { active ->
                warn("startFaceInternal blocked, another request running. current=${active.desc}")
                dismissLoading()
                onFailed(REENTER_MSG)
                return@runOnMain
            }

            if (initState == InitState.INITIALIZING) {
                if (pendingFaceDesc != null) {
                    warn(
                        "startFaceInternal blocked, pending face request exists. " +
                                "pending=$pendingFaceDesc, new=$desc"
                    )
                    onFailed(REENTER_MSG)
                    return@runOnMain
                }
                pendingFaceDesc = desc
                pendingFaceNeedLaunchGuard = true
                log("startFaceInternal wait init finish, desc=$desc")
            } else {
                pendingFaceNeedLaunchGuard = initState == InitState.IDLE || initState == InitState.FAILED
            }

            ensureInit(
                desc = "face:$desc",
                onReady = {
                    if (pendingFaceDesc == desc) {
                        pendingFaceDesc = null
                    }
                    if (activeRequest != null) {
                        warn("onReady blocked, another request already running. desc=$desc")
                        onFailed(REENTER_MSG)
                        return@ensureInit
                    }
                    val manager = fManager
                    if (manager == null || !isAlipayReady) {
                            warn("startFaceInternal manager not ready after init, desc=$desc")
                            dismissLoading()
                            onFailed(INIT_FAIL_MSG)
                            return@ensureInit
                    }
                    val sessionId = sessionIdGenerator.getAndIncrement()
                    val request = FaceRequest(
                        sessionId = sessionId,
                        desc = desc,
                        startAction = startAction,
                        onSuccess = onSuccess,
                        onFailed = onFailed
                    )
                    activeRequest = request
                    try {
                        showLoading(START_LOADING_MSG)
                        log("startFaceInternal execute sessionId=$sessionId desc=$desc manager=${managerId()}")
                        logFaceMemory("before-start-action", request)
                        val shouldDelayByInitGuard = pendingFaceNeedLaunchGuard
                        pendingFaceNeedLaunchGuard = false
                        val elapsedSinceInitSuccess = SystemClock.elapsedRealtime() - lastInitSuccessAt
                        val delayMsBeforeLaunch = if (shouldDelayByInitGuard) {
                            (INIT_TO_LAUNCH_GUARD_MS - elapsedSinceInitSuccess).coerceAtLeast(0L)
                        } else {
                            0L
                        }
                        scheduleLaunchTimeout(sessionId)
                        if (delayMsBeforeLaunch > 0) {
                            log(
                                "delay face launch after init, sessionId=$sessionId desc=$desc " +
                                        "delayMs=$delayMsBeforeLaunch elapsedSinceInitSuccess=$elapsedSinceInitSuccess"
                            )
                            mainHandler.postDelayed({
                                val current = activeRequest
                                if (current == null || current.sessionId != sessionId) {
                                    warn("skip delayed startAction because request changed, sessionId=$sessionId")
                                    return@postDelayed
                                }
                                val currentManager = fManager
                                if (currentManager !== manager || !isAlipayReady) {
                                    warn("skip delayed startAction because manager invalid, sessionId=$sessionId manager=${managerId()}")
                                    finishRequestFail(current, LAUNCH_FAIL_MSG, reInitSdk = false)
                                    return@postDelayed
                                }
                                try {
                                    log("startAction delayed execute sessionId=$sessionId desc=$desc")
                                    logFaceMemory("before-delayed-start-action", current)
                                    startAction(manager)
                                    markLaunchStartedIfActive(sessionId)
                                } catch (t: Throwable) {
                                    error("startAction delayed execute exception, desc=$desc", t)
                                    finishRequestFail(current, t.message ?: LAUNCH_FAIL_MSG, reInitSdk = false)
                                }
                            }, delayMsBeforeLaunch)
                        } else {
                            startAction(manager)
                            markLaunchStartedIfActive(sessionId)
                        }
                    } catch (t: Throwable) {
                        error("startFaceInternal execute exception, desc=$desc", t)
                        finishRequestFail(request, t.message ?: LAUNCH_FAIL_MSG, reInitSdk = false)
                    }
                },
                onFailed = { msg ->
                    if (pendingFaceDesc == desc) {
                        pendingFaceDesc = null
                    }
                    warn("ensureInit failed for desc=$desc, msg=$msg")
                    dismissLoading()
                    onFailed(msg)
                }
            )
        }
    }

    fun interruptActiveRequest(reason: String = INTERRUPTED_MSG) {
        runOnMain {
            val req = activeRequest ?: return@runOnMain
            finishRequestFail(req, reason, reInitSdk = false)
        }
    }

    /**
     * 记录 smile 版本并预先初始化 SDK
     */
     fun checkAlipaySmileVersion(){
        val version = AppUtils.getAppVersion(
             SIKCore.application,
            "com.alipay.zoloz.smile"
        )
         log("smile版本=$version")
        ensureInit(
            "checkAlipaySmileVersion",
            onReady = {
                dismissLoading()
                log("sdk ready after checkAlipaySmileVersion")
            },
            onFailed = { msg ->
                dismissLoading()
                warn("sdk init failed in checkAlipaySmileVersion, msg=$msg")
            }
        )
    }


    /**
     * 刷脸后获取用户信息和头像，成功后更新手机号
     * */
     fun startAlipayFace(onSuccess: () -> Unit, onFailed: (String) -> Unit) {
        startFaceInternal(
            "startAlipayFace:userInfo",
            onSuccess = { result ->
                log("face success authCodeEmpty=${result.authCode.isNullOrEmpty()} ftokenEmpty=${result.ftoken.isNullOrEmpty()}")
                val authCode: String = result.authCode
                val ftoken: String = result.ftoken
                getUserInfoAndAvatar(
                    authCode = authCode,
                    ftoken = ftoken,
                    onSuccess = { (userInfo, avatar) ->
                        if (userInfo == null) {
                            onFailed("人脸信息获取失败")
                            return@getUserInfoAndAvatar
                        }
                        if (avatar == null) {
                            onFailed("人脸照片获取失败")
                            return@getUserInfoAndAvatar
                        }
                        GlobalSession.realNameSessionStore.updatePhone(userInfo.mobile ?: "")
                        onSuccess()
                    },
                    onError = { onFailed(it) }
                )
            },
            onFailed = onFailed,
            startAction = { it.startFaceDetect() }
        )
    }


    /**
     * 只返回  authCode ftoken
     */
    fun startAlipayFace(
        onSuccessCodes: (String, String) -> Unit,
        onFailed: (String) -> Unit
    ) {
        startFaceInternal(
            "startAlipayFace:codes",
            onSuccess = { result ->
                log("face success authCodeEmpty=${result.authCode.isNullOrEmpty()} ftokenEmpty=${result.ftoken.isNullOrEmpty()}")
                val authCode: String = result.authCode
                val ftoken: String = result.ftoken
                onSuccessCodes(authCode, ftoken)
            },
            onFailed = onFailed,
            startAction = { it.startFaceDetect() }
        )
    }

    /**
     * 只返回  base64
     */
    fun startAlipayFace(
        onSuccessCodes: (String) -> Unit,
        onFailed: (String) -> Unit
    ) {
        startFaceInternal(
            "startAlipayFace:livePhoto",
            onSuccess = { result ->
                var livePhotoBase64  = result.avatarBase64
                if (livePhotoBase64.isEmpty()){
                    livePhotoBase64 = ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
                }
                log("face success livePhotoLength=${livePhotoBase64.length}")
                onSuccessCodes(livePhotoBase64)
            },
            onFailed = onFailed,
            startAction = { it.startFaceDetect() }
        )
    }

    /**
     *人证比对
     * 姓名和身份证和头像
     */
    fun startAlipayFace(
        idCard: String?,
        name: String?,
        avatar:String?,
        onSuccess: (String) -> Unit,
        onFailed: (String) -> Unit
    ) {
        startFaceInternal(
            "startAlipayFace:comparisonPersonCard",
            onSuccess = { result ->
                var base64Avatar  = result.avatarBase64
                backgroundScope.launch {
                    result.processFaceResult()
                }
                if (base64Avatar.isEmpty()){
                    base64Avatar=avatar?:""
                }
                onSuccess(base64Avatar)
            },
            onFailed = onFailed,
            startAction = {  it.comparisonPersonCard(name, idCard, avatar)
            }
        )
    }



    /**
     *人证比对
     * 姓名和身份证
     */
    fun startAlipayFace(
        idCard: String?,
        name: String?,
        onSuccess: (String) -> Unit,
        onFailed: (String) -> Unit
    ) {

        startFaceInternal(
            "startAlipayFace:namePersonCard",
            onSuccess = { result ->
                var base64Avatar  = result.avatarBase64
                if (base64Avatar.isEmpty()){
                    base64Avatar = ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
                }
                onSuccess(base64Avatar)
            },
            onFailed = onFailed,
            startAction = { it.startNamePersonCard(name, idCard) }
        )
    }

    fun getUserInfoAndAvatar(
        authCode: String,
        ftoken: String,
        onSuccess: (Pair<UserInfoBody?, UserAvatarBody?>) -> Unit,
        onError: (String) -> Unit
    ) {
        ThreadUtils.runOnIO {
            fetchUserInfoAndAvatar(
                authCode, ftoken, onError, onSuccess
            )
        }
    }
}
