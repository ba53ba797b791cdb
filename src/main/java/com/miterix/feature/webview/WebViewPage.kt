/*
 * Shows a web page inside a Compose screen and turns its JavaScript calls into the app's
 * membership and card-opening steps. WebViewPage creates a WebView, or reuses one kept by
 * WebViewViewModel, and passes it to bindWebView, which sets up settings, the AndroidBridge
 * object, page hooks and bottom-inset tracking. H5 callbacks and view-model UI events become
 * navigation, dialogs or activation calls. Those handlers share remembered Compose state and the
 * view model's pending open-card fields, which the resume effect and the embedded-charge effect
 * read and clear. On dispose the WebView is detached and either kept in the view model or dropped,
 * according to shouldRetainWebViewOnDispose.
 */
package com.miterix.feature.webview

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Bitmap
import android.net.Uri
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.viewinterop.AndroidView
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.hilt.lifecycle.viewmodel.compose.hiltViewModel
import androidx.lifecycle.compose.LifecycleResumeEffect

import com.valvora.alogx.ALog
import com.valvora.sikcore.data.GlobalDataTempStore
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.PushModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.feature.realname.session.PendingOpenCardChargeContinuation
import com.miterix.feature.realname.session.UserIntent
import com.miterix.flow.main.MainRoutes
import com.miterix.mvi.webview.WebViewUiEvent
import com.miterix.mvi.webview.WebViewViewModel
import com.miterix.ui_base.components.GlobalAdLoadingManager
import com.miterix.ui_base.components.GlobalCommonDialogController
import com.miterix.ui_base.mvi.CollectEvents

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 通用 WebView 页面。
 */
@Composable
fun WebViewPage(
    url: String,
    modifier: Modifier = Modifier,
    // 为 true 时开卡充值在页面内嵌层中展示，否则交给 onOpenCardCharge 处理。
    embeddedChargeEnabled: Boolean = false,
    embeddedOpenCardChargeLayer: @Composable (
        showChargePage: Boolean,
        currentRoute: String,
        onClose: () -> Unit,
        onContinue: () -> Unit,
    ) -> Unit = { _, _, _, _ -> },
    onOpenCardCharge: () -> Unit,
    onMemberDetail: () -> Unit,
    onClose: () -> Unit,
    viewModel: WebViewViewModel = hiltViewModel(),
) {
    // Keyed on url, so a new url gives a new route, and every state below that is keyed on
    // currentRoute starts fresh.
    val currentRoute = remember(url) { MainRoutes.webViewRoute(url) }
    // The EventBus receiver and the BackHandler are created once, so they read onClose through
    // this delegate to always call the latest callback.
    val currentOnClose by rememberUpdatedState(onClose)
    // This is re-read on every recomposition, so onDispose uses the latest answer rather than the
    // one from first composition.
    val shouldRetainWebView by rememberUpdatedState(viewModel.shouldRetainWebViewOnDispose())
    // This is null before the factory runs and after dispose, which is why later code falls back
    // to peekRetainedWebView.
    val webViewRef = remember { mutableStateOf<WebView?>(null) }
    // The bridge's onReadQr sets this. A "scan_input" push reaches the page only while it is true,
    // and it is reset after one delivery, so each scan request gets at most one result.
    val readQrEvent = remember { mutableStateOf(false) }
    // Bottom system-bar inset in px. It starts at 0, the insets listener updates it, and
    // fixMainHeights reads it after each page load.
    val safeBottomInset = remember { mutableIntStateOf(0) }

    // Keyed on currentRoute, so the embedded charge layer starts hidden whenever the url changes.
    val showEmbeddedChargePage = remember(currentRoute) { mutableStateOf(false) }

    /**
     * 内嵌充值层关闭后等待执行开卡续接的标记，由下方的 LaunchedEffect 消费。
     */
    val pendingEmbeddedChargeContinue = remember(currentRoute) { mutableStateOf(false) }
    // These are lambdas so the bridge reads the value when the page calls it, not once when it is
    // remembered.
    val registerNum = remember { { Config.registerNum } }
    val machineId = remember {
        {
            // A null machine id becomes an empty string because the bridge callback must return a
            // String.
            GlobalSDK.sdkUtils.getMachineId() ?: ""
        }
    }

    // EventBus finds receiveEvent through its @Subscribe annotation. remember keeps one instance,
    // so the register and unregister calls below act on the same object.
    val eventReceiver = remember {
        object {
            @Subscribe(threadMode = ThreadMode.MAIN)
            fun receiveEvent(data: PushModel<*>) {
                if (data.type == "scan_input" && readQrEvent.value) {
                    // The scan text is wrapped by jsString into a quoted JS literal and posted to
                    // the WebView's queue. If no WebView is attached, the result is dropped, but
                    // the flag is still cleared.
                    webViewRef.value?.post {
                        webViewRef.value?.evaluateJavascript(
                            "if (window.onScanResult) window.onScanResult(${jsString(data.data.toString())});",
                            null
                        )
                    }
                    readQrEvent.value = false
                }
                // "renew" closes the page whether or not a scan is pending.
                if (data.type == "renew") {
                    currentOnClose()
                }
            }
        }
    }
    // Most callback types lead to onMemberDetail. CountdownBack closes the page. ActivateUser and
    // NewMemberSuccess may start the open-card flow. The bridge posts every call to the main
    // thread before this runs.
    val onWebCallback = remember(
        viewModel,
        currentRoute,
        onMemberDetail
    ) {
        { json: String ->
            when (val callback = H5CallbackParser.parse(json)) {
                is H5CallbackResult.Recharge -> {
                    // 充值交给会员详情处理。
                    ALog.d("H5->Native", "recharge ${callback.value}")
                    onMemberDetail()
                }

                is H5CallbackResult.BuyTimePackage -> {
                    // 购买计时套餐同样交给会员详情处理。
                    ALog.d("H5->Native", "buy time package ${callback.value}")
                    onMemberDetail()
                }

                is H5CallbackResult.CreateMember -> {
                    ALog.d("H5->Native", "create member ${callback.value}")
                    // Navigates only when the intent stack is non-empty and its top is not
                    // X_CREATE_MEMBER. With an empty stack or X_CREATE_MEMBER on top, it only logs
                    // and leaves the flow as it is.
                    if (viewModel.userInfo().userIntent.isNotEmpty() && viewModel.userInfo().userIntent.peek() != UserIntent.X_CREATE_MEMBER) {
                        onMemberDetail()
                    } else {
                        ALog.i("是新办会员充值成功，这边走新办会员的逻辑")
                    }
                }

                is H5CallbackResult.Back -> {
                    ALog.d("H5->Native", "back requested")
                    onMemberDetail()
                }

                is H5CallbackResult.CountdownBack -> {
                    ALog.d("H5->Native", "countdown back requested")
                    currentOnClose()
                }

                is H5CallbackResult.ActivateUser -> {
                    // Marks this activation as not coming from a new member, so
                    // HandleActivationSuccess and onChargeFinished will not go to member detail.
                    viewModel.isCreateMemberActivate = false
                    ALog.d("H5->Native", "activate user ${callback.value}")
                    // Vendors listed in xButlerNeedToHomeVendor open the card at once, without
                    // recording a pending continuation.
                    if (viewModel.xButlerNeedToHomeVendor.contains(viewModel.currentVendor)) {
                        viewModel.openCard()
                    } else {
                        // HandleActivationSuccess pops this OPEN_CARD intent when it is still on
                        // top. The pending record lets the resume and embedded-charge effects pick
                        // up the flow on this route.
                        viewModel.pushUserIntent(UserIntent.OPEN_CARD)
                        // 记录激活后需要回到当前页面续接
                        viewModel.updatePendingOpenCardCharge(
                            currentRoute,
                            PendingOpenCardChargeContinuation.WEB_VIEW_ACTIVATE
                        )
                        GlobalAdLoadingManager.show("正在获取用户数据……")
                        viewModel.getUserData{
                            GlobalAdLoadingManager.dismiss()
                            // An empty needGoPay message means the card can be opened now, so the
                            // pending record is cleared first to stop the effects from running
                            // openCard a second time. Otherwise the message is shown and the
                            // pending record stays in place.
                            viewModel.needGoPay {
                                // 获取用户数据没有错误信息时直接开卡，否则弹出提示
                                if (it.isEmpty()) {
                                    viewModel.clearPendingOpenCardCharge()
                                    viewModel.openCard()
                                } else {
                                    GlobalCommonDialogController.show(it)
                                }
                            }
                        }
                    }
                }

                is H5CallbackResult.NewMemberSuccess -> {
                    // Set to true so that a later activation success or a finished charge goes to
                    // member detail.
                    viewModel.isCreateMemberActivate = true
                    ALog.d("H5->Native", "new member success ${callback.value}")
                    // Only the first store config is read. A null list, an empty list or a null
                    // field gives null, which fails the check below and goes to onMemberDetail.
                    val optAfterAutoAct =
                        viewModel.machineModel.storeConfList?.firstOrNull()?.optAfterAutoAct
                    // The auto-activation path runs only when optAfterAutoAct is "0" and the user
                    // canActive(). It then repeats the ActivateUser steps.
                    if (optAfterAutoAct == "0" && viewModel.userInfo().canActive()) {
                        if (viewModel.xButlerNeedToHomeVendor.contains(viewModel.currentVendor)) {
                            viewModel.openCard()
                        } else {
                            viewModel.pushUserIntent(UserIntent.OPEN_CARD)
                            // 记录激活后需要回到当前页面续接
                            viewModel.updatePendingOpenCardCharge(
                                currentRoute,
                                PendingOpenCardChargeContinuation.WEB_VIEW_ACTIVATE
                            )
                            GlobalAdLoadingManager.show("正在获取用户数据……")
                            viewModel.getUserData{
                                GlobalAdLoadingManager.dismiss()
                                viewModel.needGoPay {
                                    // 获取用户数据没有错误信息时直接开卡，否则弹出提示
                                    if (it.isEmpty()) {
                                        viewModel.clearPendingOpenCardCharge()
                                        viewModel.openCard()
                                    } else {
                                        GlobalCommonDialogController.show(it)
                                    }
                                }
                            }
                        }
                    } else {
                        onMemberDetail()
                    }
                }

                is H5CallbackResult.Unknown -> {
                    // Unknown types are logged with their raw JSON and still lead to member
                    // detail.
                    ALog.e(
                        "H5->Native",
                        "unknown callback type=${callback.type}, raw=${callback.rawJson}"
                    )
                    onMemberDetail()
                }
            }
        }
    }
    // The keys include the MutableState objects, not their values. Flipping the flags does not
    // rebuild this lambda; only a new route, and with it new state objects, does.
    val onUiEvent = remember(
        viewModel,
        showEmbeddedChargePage,
        onOpenCardCharge,
        onMemberDetail,
        embeddedChargeEnabled,
        pendingEmbeddedChargeContinue
    ) {
        { event: WebViewUiEvent ->
            when (event) {
                is WebViewUiEvent.CommonError -> {
                    // After the error dialog, the page is told that activation failed (argument
                    // 0). When no WebView is attached, the retained one receives the call. If
                    // neither exists, nothing is sent.
                    GlobalCommonDialogController.show(event.msg)
                    webViewRef.value?.let {
                        it.post {
                            it.evaluateJavascript(
                                "window.AppNotifyActivateUser(0)",
                                null
                            )
                        }
                    } ?: viewModel.peekRetainedWebView()?.let { retained ->
                        retained.post {
                            retained.evaluateJavascript("window.AppNotifyActivateUser(0)", null)
                        }
                    }
                }

                is WebViewUiEvent.HandleActivationSuccess -> {
                    GlobalAdLoadingManager.dismiss()
                    // Clearing the pending record here stops the resume effect from running
                    // openCard again for this activation.
                    viewModel.clearPendingOpenCardCharge()
                    // 把之前压入的开卡意图出栈
                    if (viewModel.userInfo().userIntent.isNotEmpty() && viewModel.userInfo().userIntent.peek() == UserIntent.OPEN_CARD) {
                        viewModel.popUserIntent()
                    }
                    // 激活成功后通知 H5 页面
                    webViewRef.value?.let {
                        // Navigation to member detail runs inside the same posted task, right
                        // after the script call is issued. If neither an attached nor a retained
                        // WebView exists, there is no notice and no navigation.
                        it.post {
                            it.evaluateJavascript(
                                "window.AppNotifyActivateUser(1)",
                                null
                            )
                            // 新办会员的激活流程，转到会员详情
                            if(viewModel.isCreateMemberActivate) {
                                onMemberDetail()
                            }
                        }
                    } ?: viewModel.peekRetainedWebView()?.let { retained ->
                        retained.post {
                            retained.evaluateJavascript("window.AppNotifyActivateUser(1)", null)
                            // 新办会员的激活流程，转到会员详情
                            if(viewModel.isCreateMemberActivate) {
                                onMemberDetail()
                            }
                        }
                    }
                }

                is WebViewUiEvent.ToOpenCardChargePage -> {
                    // The continue flag is reset before the layer opens, so an old true value
                    // cannot trigger the continuation effect when this layer closes.
                    if (embeddedChargeEnabled) {
                        pendingEmbeddedChargeContinue.value = false
                        showEmbeddedChargePage.value = true
                    } else {
                        onOpenCardCharge()
                    }
                }
            }
        }
    }
    // Passed to the layer as onClose. It hides the layer without continuing, drops the pending
    // record only if it points at this route, and resets activateWaitPaid.
    val onChargeFinished = {
        showEmbeddedChargePage.value = false
        pendingEmbeddedChargeContinue.value = false
        if (viewModel.userInfo().pendingOpenCardChargeReturnRoute == currentRoute) {
            viewModel.clearPendingOpenCardCharge()
        }
        if (viewModel.activateWaitPaid) {
            viewModel.activateWaitPaid = false
        }
        // 新办会员的激活流程，转到会员详情
        if(viewModel.isCreateMemberActivate) {
            onMemberDetail()
        }
    }
    // Passed as onContinue. The layer becomes hidden and the flag becomes true, which is the exact
    // pair the continuation LaunchedEffect below acts on.
    val onContinueCharge = {
        showEmbeddedChargePage.value = false
        pendingEmbeddedChargeContinue.value = true
    }
    // Only one of the two handlers is enabled at a time. While the layer is shown, back presses
    // are consumed, so the WebView neither navigates nor closes.
    BackHandler(showEmbeddedChargePage.value) {
        // 内嵌充值层显示时拦截返回键，不做处理。
    }
    // 系统返回优先尝试回退当前 WebView，避免普通页面内跳转被整页关闭。
    BackHandler(enabled = !showEmbeddedChargePage.value) {
        // After dispose, webViewRef is null, so the retained view is used for history checks.
        val target = webViewRef.value ?: viewModel.peekRetainedWebView()
        if (target?.canGoBack() == true) {
            target.goBack()
        } else {
            currentOnClose()
        }
    }

    // 收集 VM 的 UI 事件并转成页面动作。
    viewModel.CollectEvents { event -> onUiEvent(event) }

    // Keyed on Unit, so this runs once for the composable's lifetime. The isRegistered check
    // avoids EventBus's error on registering the same subscriber twice.
    DisposableEffect(Unit) {
        if (!EventBus.getDefault().isRegistered(eventReceiver)) {
            EventBus.getDefault().register(eventReceiver)
        }
        onDispose {
            if (EventBus.getDefault().isRegistered(eventReceiver)) {
                EventBus.getDefault().unregister(eventReceiver)
            }
            val current = webViewRef.value ?: viewModel.peekRetainedWebView()
            // A kept view is detached and paused so a later factory call can attach it again.
            // retainWebView runs even if the runCatching block fails. Otherwise the view is only
            // detached and the view model's reference is cleared.
            if (shouldRetainWebView && current != null) {
                runCatching {
                    (current.parent as? ViewGroup)?.removeView(current)
                    current.onPause()
                }
                viewModel.retainWebView(current)
            } else {
                runCatching {
                    current?.let { webView ->
                        (webView.parent as? ViewGroup)?.removeView(webView)
                    }
                }
                viewModel.clearRetainedWebView()
            }
            webViewRef.value = null
        }
    }
    // Runs on each url change and stores the route, not the raw url, under "currentXUrl".
    LaunchedEffect(url) {
        GlobalDataTempStore.getInstance().saveData("currentXUrl", currentRoute)
    }
    // 回到前台时不要只看 VM 状态，还要确认这次回流对应的是不是当前页面。
    LifecycleResumeEffect(currentRoute, viewModel) {
        // All three conditions must hold: payment is awaited, the pending return route is this
        // page, and the continuation kind is WEB_VIEW_ACTIVATE, which is what ActivateUser and
        // NewMemberSuccess record.
        val webViewWaitingForActivation =
            viewModel.activateWaitPaid &&
                viewModel.userInfo().pendingOpenCardChargeReturnRoute == currentRoute &&
                viewModel.userInfo().pendingOpenCardChargeContinuation ==
                PendingOpenCardChargeContinuation.WEB_VIEW_ACTIVATE

        // Flags are cleared before getUserData, so a second resume while the request runs finds
        // nothing to continue.
        if (webViewWaitingForActivation) {
            viewModel.activateWaitPaid = false
            viewModel.clearPendingOpenCardCharge()
            viewModel.getUserData{
                viewModel.openCard()
            }
        } else if (viewModel.userInfo().pendingOpenCardChargeReturnRoute == currentRoute) {
            viewModel.clearPendingOpenCardCharge()
        } else if (viewModel.activateWaitPaid) {
            viewModel.activateWaitPaid = false
        }
        // Nothing set on resume needs undoing on pause.
        onPauseOrDispose {
        }
    }

    // Restarts whenever either flag or the route changes. Only the hidden-and-continue pair does
    // any work. Setting the flag to false restarts the effect once more, and that run does
    // nothing.
    LaunchedEffect(
        showEmbeddedChargePage.value,
        pendingEmbeddedChargeContinue.value,
        currentRoute
    ) {
        if (!showEmbeddedChargePage.value && pendingEmbeddedChargeContinue.value) {
            // 内嵌充值层已关闭，消费续接标记。
            pendingEmbeddedChargeContinue.value = false
            // Same three-part check as the resume effect. When it fails, only state tied to this
            // route and the waiting flag is cleared.
            val webViewWaitingForActivation =
                viewModel.activateWaitPaid &&
                    viewModel.userInfo().pendingOpenCardChargeReturnRoute == currentRoute &&
                    viewModel.userInfo().pendingOpenCardChargeContinuation ==
                    PendingOpenCardChargeContinuation.WEB_VIEW_ACTIVATE
            if (webViewWaitingForActivation) {
                viewModel.activateWaitPaid = false
                viewModel.clearPendingOpenCardCharge()
                viewModel.getUserData {
                    viewModel.openCard()
                }
            } else {
                // 否则清理当前页面对应的待续接状态
                if (viewModel.userInfo().pendingOpenCardChargeReturnRoute == currentRoute) {
                    viewModel.clearPendingOpenCardCharge()
                }
                if (viewModel.activateWaitPaid) {
                    viewModel.activateWaitPaid = false
                }
            }
        }
    }
    // Box draws children in order, so the embedded charge layer sits above the WebView.
    Box(modifier = modifier.fillMaxSize()) {
        // A retained WebView is reused only when its Activity matches the new context's, or when
        // either Activity can't be found. Otherwise the retained one is dropped and a new one is
        // built. Both factory and update bind again and store the view in the view model and in
        // webViewRef.
        AndroidView(
            factory = { context ->
                val retained = viewModel.peekRetainedWebView()
                val reuse = retained?.takeIf { it.isHostedBy(context) }
                if (retained != null && reuse == null) {
                    viewModel.clearRetainedWebView()
                }
                val webView = reuse ?: WebView(context)
                bindWebView(
                    webView = webView,
                    url = url,
                    safeBottomInsetProvider = { safeBottomInset.intValue },
                    onBottomInsetChanged = { safeBottomInset.intValue = it },
                    onReadQr = { readQrEvent.value = true },
                    onGetNetBarCode = registerNum,
                    onGetDeviceMac = machineId,
                    onWebCallback = onWebCallback
                )
                viewModel.retainWebView(webView)
                webViewRef.value = webView
                webView
            },
            modifier = Modifier.fillMaxSize(),
            update = { webView ->
                // 每次更新时重新绑定运行期依赖。
                bindWebView(
                    webView = webView,
                    url = url,
                    safeBottomInsetProvider = { safeBottomInset.intValue },
                    onBottomInsetChanged = { safeBottomInset.intValue = it },
                    onReadQr = { readQrEvent.value = true },
                    onGetNetBarCode = registerNum,
                    onGetDeviceMac = machineId,
                    onWebCallback = onWebCallback
                )
                viewModel.retainWebView(webView)
                webViewRef.value = webView
            }
        )
        // The layer is always composed and decides from showChargePage whether to draw anything.
        embeddedOpenCardChargeLayer(
            showEmbeddedChargePage.value,
            currentRoute,
            onChargeFinished,
            onContinueCharge
        )
    }
}

/**
 * 统一配置 WebView 设置、桥接对象、页面拦截与 inset 监听。
 */
@SuppressLint("SetJavaScriptEnabled")
private fun bindWebView(
    webView: WebView,
    url: String,
    safeBottomInsetProvider: () -> Int,
    onBottomInsetChanged: (Int) -> Unit,
    onReadQr: () -> Unit,
    onGetNetBarCode: () -> String,
    onGetDeviceMac: () -> String,
    onWebCallback: (String) -> Unit,
) {
    (webView.parent as? ViewGroup)?.removeView(webView)
    // The view is detached from any old parent first, so it can be attached to the new AndroidView
    // host and fill it.
    webView.layoutParams = ViewGroup.LayoutParams(
        ViewGroup.LayoutParams.MATCH_PARENT,
        ViewGroup.LayoutParams.MATCH_PARENT
    )
    // bindWebView runs from both factory and update, so these settings are applied again on every
    // recomposition.
    webView.settings.apply {
        javaScriptEnabled = true
        domStorageEnabled = true
        databaseEnabled = true
        useWideViewPort = true
        loadWithOverviewMode = true
        cacheMode = WebSettings.LOAD_DEFAULT
        mediaPlaybackRequiresUserGesture = false
        mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
    }
    CookieManager.getInstance().setAcceptCookie(true)
    CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true)
    // The bridge answers only while the main frame shows a page on the host of [url]; a page
    // navigated to elsewhere gets empty values and its calls are dropped.
    var pageHost = webView.url?.let { Uri.parse(it).host }
    // The comparison ignores case. It fails while pageHost is null, and also when url has no host.
    // For a reused view, pageHost starts from the page it already shows.
    val trusted = { pageHost != null && pageHost.equals(Uri.parse(url).host, ignoreCase = true) }
    // Removing first means each bind replaces the "AndroidBridge" object instead of stacking a
    // second one under the same name.
    webView.removeJavascriptInterface("AndroidBridge")
    webView.addJavascriptInterface(
        JsBridge(
            onReadQr = { if (trusted()) onReadQr() },
            onGetNetBarCode = { if (trusted()) onGetNetBarCode() else "" },
            onGetDeviceMac = { if (trusted()) onGetDeviceMac() else "" },
            onWebCallback = { json ->
                webView.post {
                    // Bridge methods are called off the main thread. The host is checked again
                    // when the posted task runs, because a navigation may have changed pageHost in
                    // between.
                    if (trusted()) onWebCallback(json)
                }
            }
        ),
        "AndroidBridge"
    )
    webView.webViewClient = object : WebViewClient() {
        override fun shouldOverrideUrlLoading(
            view: WebView?,
            request: WebResourceRequest?
        ): Boolean {
            val scheme = request?.url?.scheme?.lowercase()
            // Returning true stops the WebView from loading "native:" links. Every other scheme
            // loads in this WebView.
            if (scheme == "native") {
                return true
            }
            return false
        }

        override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
            // Set at the start of each main-frame load, before the new page's scripts can call the
            // bridge.
            pageHost = url?.let { Uri.parse(it).host }
            super.onPageStarted(view, url, favicon)
        }

        override fun onPageFinished(view: WebView?, url: String?) {
            super.onPageFinished(view, url)
            // After each load, the height fix is applied with the inset stored most recently.
            fixMainHeights(webView, safeBottomInsetProvider())
        }
    }
    webView.webChromeClient = object : WebChromeClient() {
        override fun onShowFileChooser(
            webView: WebView?,
            filePathCallback: ValueCallback<Array<Uri>>?,
            fileChooserParams: FileChooserParams?
        ): Boolean {
            return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
        }
    }
    // Acts only when the bottom inset changes. For example, with 0 stored and a 48px bar, it
    // stores 48 and injects again; a second 48 does nothing. Returning insets passes them on
    // unconsumed.
    ViewCompat.setOnApplyWindowInsetsListener(webView) { _, insets ->
        val bottomInset = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
        if (bottomInset != safeBottomInsetProvider()) {
            onBottomInsetChanged(bottomInset)
            fixMainHeights(webView, bottomInset)
        }
        insets
    }
    // Loads only when the view has no page yet, so a reused WebView keeps its current page and
    // history, and update calls do not reload it.
    if (webView.url.isNullOrBlank() && webView.originalUrl.isNullOrBlank()) {
        ALog.i("加载Url:$url")
        webView.loadUrl(url)
    }
    // Resumes the view, which reverses the onPause from the retaining dispose path.
    webView.onResume()
}

private fun fixMainHeights(webView: WebView, safeBottomInsetPx: Int) {
    // Script injection happens only when thirdPayment is "7". Every other value just logs.
    when (MainDataModel.mainData.thirdPayment) {
        in listOf("7") -> {
            // The first block sets .main's height to the window height and its bottom padding to
            // the inset. A `return` there exits the whole function, so a missing .main or a zero
            // size also skips the viewport step. The second block pins the scale to
            // 1/devicePixelRatio, for example 0.5 when the ratio is 2.
            val js = """
        (function() {
          try {
            var winH = window.innerHeight
                       || document.documentElement.clientHeight
                       || (document.body && document.body.clientHeight)
                       || 0;
            var winW = window.innerWidth
                       || document.documentElement.clientWidth
                       || (document.body && document.body.clientWidth)
                       || 0;
            if (!winH || !winW) return;

            var main = document.querySelector('.main');
            if (!main) {
              console.log('[main] .main not found');
              return;
            }

            main.style.setProperty('height', winH + 'px', 'important');
            main.style.setProperty('padding-bottom', '${safeBottomInsetPx}px', 'important');
          } catch (e) {
            console.log('[fixMainHeights error]', e);
          }

          try {
            var dpr = window.devicePixelRatio || 1;
            var scale = 1 / dpr;

            var meta = document.querySelector('meta[name="viewport"]');
            if (!meta) {
              meta = document.createElement('meta');
              meta.setAttribute('name', 'viewport');
              document.head.appendChild(meta);
            }

            var content =
              'width=device-width,' +
              'initial-scale=' + scale + ',' +
              'minimum-scale=' + scale + ',' +
              'maximum-scale=' + scale + ',' +
              'user-scalable=no';

            meta.setAttribute('content', content);
          } catch (e) {
            console.log('[viewport error]', e);
          }
        })();
    """.trimIndent()
            // Posted so the script runs through the WebView's queue, whichever callback called
            // this.
            webView.post { webView.evaluateJavascript(js, null) }
        }

        else -> ALog.i("页面无需注入js改变最大高度")
    }
}

/**
 * Backslashes are escaped first so the escapes added later are not doubled. For example, a"b plus
 * a newline becomes "a\"b\n" with its quotes. No other characters are escaped.
 */
internal fun jsString(value: String): String {
    val escaped = value
        .replace("\\", "\\\\")
        .replace("\"", "\\\"")
        .replace("\n", "\\n")
        .replace("\r", "\\r")
    return "\"$escaped\""
}

/**
 * A null Activity on either side counts as a match.
 */
private fun WebView.isHostedBy(context: Context): Boolean {
    val expectedActivity = context.findHostActivity()
    val actualActivity = this.context.findHostActivity()
    return expectedActivity == null || actualActivity == null || expectedActivity == actualActivity
}

/**
 * Walks the baseContext chain until it finds an Activity. It returns null if the chain ends
 * without one.
 */
private fun Context.findHostActivity(): Activity? {
    var current: Context? = this
    while (current is ContextWrapper) {
        if (current is Activity) return current
        current = current.baseContext
    }
    // After the loop, current is no longer a ContextWrapper, so this cast only succeeds for an
    // Activity that is not a ContextWrapper.
    return current as? Activity
}
