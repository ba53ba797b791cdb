/*
 * Opens a full-screen WebView on the URL from the intent's "url" extra, or else its data URI, and
 * exposes a JavaScript object named "AndroidBridge" that answers only while the main-frame page
 * host matches the target URL's host. The WebViewClient records that host on each page start.
 * After each load it injects a script that stretches the page's .main element to the window height
 * and rewrites the viewport scale, and bottom inset changes re-run the same script. Page callbacks
 * are parsed into H5CallbackResult cases that log, finish the activity or ask the view model to
 * open a card. A scan request from the page arms a flag; the next EventBus "scan_input" event
 * consumes that flag and sends the scan text to window.onScanResult.
 */
package com.miterix.feature.webview

import android.annotation.SuppressLint
import android.graphics.Bitmap
import android.net.Uri
import android.os.Bundle
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import com.valvora.alogx.ALog
import com.miterix.domain.common.config.Config
import com.miterix.domain.entity.PushModel
import com.miterix.domain.utils.sdk.GlobalSDK
import com.miterix.feature.realname.session.UserIntent
import com.miterix.mvi.webview.WebViewViewModel
import dagger.hilt.android.AndroidEntryPoint
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

@AndroidEntryPoint
class WebViewActivity : Hilt_WebViewActivity() {
    /**
     * Created first thing in onCreate; the back handler and evalJs check isInitialized before
     * touching it.
     */
    private lateinit var webView: WebView
    private val viewModel: WebViewViewModel by viewModels()
    @Volatile
    private var readQrEvent = false

    /**
     * Runs block each time the activity reaches RESUMED and cancels it when the activity drops
     * below that state, so block restarts on every resume.
     */
    fun lifecycleScopeLaunch(block: suspend CoroutineScope.() -> Unit) {
        lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                block.invoke(this)
            }
        }
    }

    /**
     * 系统底部安全区 inset（px）。
     */
    @Volatile
    private var safeBottomInsetPx: Int = 0

    /** 主框架当前页面的主机；桥只对目标 URL 同一主机的页面应答。 */
    @Volatile
    private var pageHost: String? = null

    private fun isTrustedPage() = pageHost != null &&
        pageHost.equals(Uri.parse(intent?.getStringExtra("url") ?: intent?.dataString ?: "").host, ignoreCase = true)

    /**
     * Both providers return "" for non-matching pages, so the page cannot tell a refusal from an
     * empty value.
     */
    private val netBarCodeProvider: () -> String = { if (isTrustedPage()) Config.registerNum else "" }

    private val deviceMacProvider: () -> String = {
        if (isTrustedPage()) GlobalSDK.sdkUtils.getMachineId() ?: "" else ""
    }

    /**
     * The bridge and clients are attached before loadUrl so they exist for the first page. Without
     * a URL the activity finishes before loading anything and before registering with EventBus.
     */
    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        webView = WebView(this).apply {
            layoutParams = ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT
            )
            settings.javaScriptEnabled = true
            settings.domStorageEnabled = true
            settings.databaseEnabled = true

            // Wide viewport plus overview mode lay the page out at its declared width, which is
            // why the viewport meta rewritten in fixMainHeights decides the final scale.
            settings.useWideViewPort = true
            settings.loadWithOverviewMode = true

            // Every load goes to the network; no cached copy is used.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.mediaPlaybackRequiresUserGesture = false

            settings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
            CookieManager.getInstance().setAcceptCookie(true)
            CookieManager.getInstance().setAcceptThirdPartyCookies(this, true)

            // @JavascriptInterface methods run on a WebView background thread, not the main
            // thread, which is why pageHost, readQrEvent and the inset value are @Volatile.
            addJavascriptInterface(
                JsBridge(
                    onReadQr = { if (isTrustedPage()) readQR() else "" },
                    onGetNetBarCode = netBarCodeProvider,
                    onGetDeviceMac = deviceMacProvider,
                    onWebCallback = callback@{ json ->
                        if (!isTrustedPage()) return@callback
                        // Recharge, BuyTimePackage, CreateMember and Unknown only log. Back and
                        // CountdownBack close the activity, and the two member cases go through
                        // the view model.
                        when (val result = H5CallbackParser.parse(json)) {
                            is H5CallbackResult.Recharge -> {
                                ALog.d("H5->Native", "充值: ${result.value}")
                            }

                            is H5CallbackResult.BuyTimePackage -> {
                                ALog.d("H5->Native", "包时: ${result.value}")
                            }

                            is H5CallbackResult.CreateMember -> {
                                ALog.d("H5->Native", "创建会员: ${result.value}")
                            }

                            H5CallbackResult.Back -> {
                                ALog.d("H5->Native", "点击返回按钮")
                                finish()
                            }

                            H5CallbackResult.CountdownBack -> {
                                ALog.d("H5->Native", "倒计时返回")
                                finish()
                            }

                            is H5CallbackResult.ActivateUser -> {
                                ALog.d("H5->Native", "激活用户: ${result.value}")
                                // Records OPEN_CARD as the user intent first, then calls openCard.
                                viewModel.pushUserIntent(UserIntent.OPEN_CARD)
                                viewModel.openCard()
                            }

                            is H5CallbackResult.NewMemberSuccess -> {
                                ALog.d("H5->Native", "新办会员成功: ${result.value}")
                                viewModel.pushUserIntent(UserIntent.CREATE_MEMBER)
                                val storeConfList = viewModel.machineModel.storeConfList
                                // Only an optAfterAutoAct of exactly "0" on the first store config
                                // opens the card. A null list, an empty list or any other value,
                                // such as "1", finishes the activity instead.
                                if (storeConfList?.getOrNull(0)?.optAfterAutoAct == "0") {
                                    //自动上机
                                    viewModel.openCard()
                                } else {
                                    finish()
                                }
                            }

                            is H5CallbackResult.Unknown -> {
                                ALog.e("H5->Native", "未知回调 type=${result.type}, raw=${result.rawJson}")
                            }
                        }
                    }
                ),
                "AndroidBridge"
            )
            webViewClient = object : WebViewClient() {
                override fun shouldOverrideUrlLoading(
                    view: WebView,
                    request: WebResourceRequest?
                ): Boolean {
                    val url = request?.url
                    val scheme = url?.scheme?.lowercase()
                    return scheme == "native"
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    // Updated on every page start, before the new page's scripts can call the
                    // bridge. A URL without a host leaves null here, so the bridge refuses every
                    // call until the next page starts.
                    pageHost = url?.let { Uri.parse(it).host }
                    super.onPageStarted(view, url, favicon)
                }

                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    // Re-applied after every finished load because each new document starts with
                    // its own .main height and viewport meta.
                    fixMainHeights()
                }
            }
            webChromeClient = object : WebChromeClient() {}
        }

        // Installed before setContentView so the first inset dispatch is caught.
        setupInsetsListener()

        setContentView(webView)

        // Walks back through WebView history. Once there is none, the handler disables itself and
        // re-dispatches so the default back behaviour runs.
        onBackPressedDispatcher.addCallback(this, object : OnBackPressedCallback(true) {
            override fun handleOnBackPressed() {
                if (this@WebViewActivity::webView.isInitialized && webView.canGoBack()) {
                    webView.goBack()
                } else {
                    isEnabled = false
                    onBackPressedDispatcher.onBackPressed()
                }
            }
        })

        val targetUrl = intent?.getStringExtra("url") ?: intent?.dataString
        if (targetUrl == null) {
            finish()
            return
        }
        ALog.i("WebViewActivity", "打开链接: $targetUrl")
        lifecycleScopeLaunch {
        }
        webView.loadUrl(targetUrl)
        // EventBus throws if the same subscriber registers twice, so registration is guarded.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
    }

    /**
     * 监听系统栏 inset，底部 inset 变化时重新修正 H5 主体高度。
     */
    private fun setupInsetsListener() {
        // Re-runs the height script only when the bottom system-bar inset changes, for example
        // from 0 to 48 px when a navigation bar appears. Returns the insets unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(webView) { _, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            if (bottom != safeBottomInsetPx) {
                safeBottomInsetPx = bottom
                fixMainHeights()
            }
            insets
        }
    }

    /**
     * Hides the element with id __vconsole through display, visibility and opacity. It runs once
     * at once and again after 300, 800 and 1500 ms.
     */
    private fun hideVConsole() {
        evaluateJs(
            """
            (function() {
                function hide() {
                    try {
                        var el = document.getElementById('__vconsole');
                        if (el) {
                            el.style.display = 'none';
                            el.style.visibility = 'hidden';
                            el.style.opacity = '0';
                        }
                    } catch(e) {
                    }
                }
                hide();
                // 部分 SPA 场景 vConsole 会延迟加载，给它几次机会
                setTimeout(hide, 300);
                setTimeout(hide, 800);
                setTimeout(hide, 1500);
            })();
        """.trimIndent()
        )
    }

    /**
     * The first try sets .main to window.innerHeight with !important and returns early when the
     * window size is 0, .main is absent or its height is 0. The second try is independent: it sets
     * initial, minimum and maximum scale to 1/devicePixelRatio and turns off user zoom, creating
     * the meta tag if needed. For example, dpr 2.75 gives a scale of about 0.3636.
     */
    private fun fixMainHeights() {
        evaluateJs(
            """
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

                var rect = main.getBoundingClientRect();
                var h = rect && rect.height ? rect.height : main.clientHeight;
                if (!h) return;

                var ratio = h / winH;
                console.log('[main] h=', h, ' winW=', winW, ' ratio=', ratio, ' winH=', winH);
                
                main.style.setProperty('height', winH + 'px', 'important');

              } catch (e) {
                console.log('[fixAppHeightByRatio error]', e);
              }

              try {
                var dpr = window.devicePixelRatio || 1;

                // 你原来的逻辑：dpr 放大多少，就缩回去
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

                console.log(
                  '[ZK-META]',
                  'dpr=', dpr,
                  'scale=', scale,
                  'content=', content
                );
              } catch (e) {
                console.log('[ZK-META error]', e);
              }
            })();
        """.trimIndent()
        )
    }

    /**
     * Posting to the view's queue makes evaluateJavascript run on the UI thread even when called
     * from the bridge thread. cb receives the script's result as a JSON string.
     */
    fun evaluateJs(script: String, cb: ((String?) -> Unit)? = null) {
        webView.post {
            webView.evaluateJavascript(script) { s -> cb?.invoke(s) }
        }
    }


    /**
     * Only arms the flag; the scan text reaches the page later through window.onScanResult, not
     * through this return value.
     */
    private fun readQR(): String {
        readQrEvent = true
        return ""
    }

    /**
     * A "scan_input" event is forwarded only while armed and then disarms, so later scans are
     * ignored until the page calls readQR again. A "renew" event finishes the activity whatever
     * the flag says.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun receiveEvent(data: PushModel<*>) {
        if (data.type == "scan_input" && readQrEvent) {
            evalJs("if (window.onScanResult) window.onScanResult(${jsString(data.data.toString())});")
            readQrEvent = false
        }
        if (data.type == "renew") {
            finish()
        }
    }

    private fun evalJs(script: String, cb: ((String?) -> Unit)? = null) {
        if (!this::webView.isInitialized) return
        webView.post {
            webView.evaluateJavascript(script) { s -> cb?.invoke(s) }
        }
    }

    /**
     * Backslashes are escaped first so those added for quotes are not doubled. For example, a"b\c
     * becomes "a\"b\\c" as a JavaScript literal.
     */
    private fun jsString(s: String): String {
        val escaped = s
            .replace("\\", "\\\\")
            .replace("\"", "\\\"")
            .replace("\n", "\\n")
            .replace("\r", "\\r")
        return "\"$escaped\""
    }

    /**
     * Detaches the view before stopping and destroying it. All steps share one try block, so a
     * Throwable from any step skips the steps after it, yet super.onDestroy still runs.
     */
    override fun onDestroy() {
        try {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.stopLoading()
            webView.webChromeClient = null
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
            if (EventBus.getDefault().isRegistered(this)) {
                EventBus.getDefault().unregister(this)
            }
        } catch (_: Throwable) {
            // 清理失败也不阻塞销毁流程
        }
        super.onDestroy()
    }

    /**
     * Only the annotated methods are callable from page JavaScript, as AndroidBridge.readQR() and
     * so on. readQR discards the String from onReadQr and returns nothing to the page.
     */
    private class JsBridge(
        private val onReadQr: () -> String,
        private val onGetNetBarCode: () -> String,
        private val onGetDeviceMac: () -> String,
        private val onWebCallback: (String) -> Unit
    ) {

        @JavascriptInterface
        fun readQR() {
            onReadQr()
        }

        @JavascriptInterface
        fun getNetBarCode(): String {
            return onGetNetBarCode()
        }

        @JavascriptInterface
        fun getDeviceMac(): String {
            return onGetDeviceMac()
        }

        @JavascriptInterface
        fun webCallBackMessage(json: String) {
            onWebCallback(json)
        }
    }
}
