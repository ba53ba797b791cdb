package com.miterix.feature.xbutler

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.util.AttributeSet
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout

import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat

import com.valvora.alogx.ALog
import com.valvora.sikcore.SIKCore
import com.miterix.domain.common.config.Config
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 表示 [FrameLayout]，并提供设置 [WebChromeClient.FileChooserParams] 和 [Uri] 等函数。
 *
 * @property onFileChooser 回调 [onFileChooser] 函数。
 * @property onCustomScheme 回调 [onCustomScheme] 函数。
 *
 * @note 作为 H5 协议桥的状态源，统一提供 netBarCode/mac 并承接 H5 回调事件。
 *
 * @constructor 创建一个 [ZKTView] 实例。
 */
@SuppressLint("SetJavaScriptEnabled", "ViewConstructor")
class ZKTView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : FrameLayout(context, attrs, defStyle) {

    /** 回调 [onFileChooser] 函数。 */
    var onFileChooser: ((ValueCallback<Array<Uri>>, WebChromeClient.FileChooserParams) -> Boolean)? = null

    /** 回调 [onCustomScheme] 函数。 */
    var onCustomScheme: ((Uri) -> Boolean)? = null

    /** WebView 实例 */
    private val webView = WebView(context.applicationContext)

    /** 主线程 Handler */
    private val mainHandler = Handler(Looper.getMainLooper())

    /** 当前主框架页面 URL */
    @Volatile
    private var currentPageUrl: String? = null

    /** 当前页面是否与通过 [loadUrl] 加载的页面同一主机。 */
    private fun isTrustedPage(): Boolean {
        val loaded = lastLoadedUrl ?: return false
        val page = currentPageUrl ?: return false
        return Uri.parse(page).host == Uri.parse(loaded).host
    }

    /**
     * 当前门店/上网条码（registerNum）。
     *
     * @note 创建 [netBarCodeProvider] 配置项，统一从全局配置读取。
     */
    var netBarCodeProvider: () -> String = { Config.registerNum }

    /**
     * 当前设备 MAC（machineId）。
     *
     * @note 创建 [deviceMacProvider] 配置项，machineId 为空时返回空字符串。
     */
    var deviceMacProvider: () -> String = { GlobalSDK.sdkUtils.getMachineId() ?: "" }

    /**
     * 收到 H5 通过 webCallBackMessage 发来的消息回调。
     *
     * @note 创建 [onH5Message] 配置项，默认不做处理，由上层设置。
     */
    var onH5Message: ((String) -> Unit) = {
        // 默认不处理。
    }

    /**
     * 显式初始化（在代码中 new ZKTView(context) 时会走到这里）
     *
     * @note 创建 [init] 配置项，完成 WebView 初始化与挂载。
     */
    init {
        // The bridge and clients are set up before the WebView is attached and before any URL can
        // load.
        setupWebView()
        setupInsetsListener()
        addView(webView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * 附加当前 ZKTView 到指定容器（复用 WebView，不重新创建）
     */
    fun attachTo(container: FrameLayout) {
        // 从旧父布局中移除
        (parent as? ViewGroup)?.removeView(this)

        // 如果容器当前不是我，则添加到容器
        if (this.parent != container) {
            // The removal above has already set parent to null, so this branch always runs and
            // clears every other child of the container.
            container.removeAllViews()
            container.addView(this, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
        }

        // 等 WebView 真正 layout 完成后再刷新视觉
        post {
            webView.requestLayout()
            webView.invalidate()

            // ★★★ 关键操作：告诉 H5 窗口尺寸变化 ★★★
            notifyContentSizeChanged()

            fixMainHeights() // 可选：修正老 layout
        }
    }

    /**
     * 告诉 H5 页面：窗口大小变化
     *
     * @note 创建 [notifyContentSizeChanged] 配置项，通知 H5 重新计算视口。
     */
    private fun notifyContentSizeChanged() {
        // A synthetic resize event makes H5 resize listeners recompute. Here and in attachTo,
        // fixMainHeights therefore runs twice per attach.
        val js = """
      (function() {
        try {
          // 触发 window.onresize / addEventListener('resize') 的逻辑
          var evt = new Event('resize');
          window.dispatchEvent(evt);
        } catch (e) {
          console.log('[notifyContentSizeChanged error]', e);
        }
      })();
   """.trimIndent()

        evaluateJs(js, null)

        // 再补一次高度修正
        fixMainHeights()
    }

    /**
     * 配置 [setupWebView] 相关设置或能力信息。
     *
     * @note 创建 [setupWebView] 配置项，用于启用必要的 WebView 能力。
     */
    private fun setupWebView() {
        (webView.settings).apply {
            javaScriptEnabled = true
            domStorageEnabled = true
            databaseEnabled = true

            useWideViewPort = true
            loadWithOverviewMode = true

            cacheMode = WebSettings.LOAD_DEFAULT

            mediaPlaybackRequiresUserGesture = false

            mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE

            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(false)

        }

        CookieManager.getInstance().apply {
            setAcceptCookie(true)
            setAcceptThirdPartyCookies(webView, true)
        }

        // "AndroidBridge" becomes the JS global. Added before the first load, because interfaces
        // only appear to pages loaded after the call.
        webView.addJavascriptInterface(
            JsBridge(
                onReadQr = { simulateScanAndCallback() },
                onGetNetBarCode = { if (isTrustedPage()) netBarCodeProvider.invoke() else "" },
                onGetDeviceMac = { if (isTrustedPage()) deviceMacProvider.invoke() else "" },
                onWebCallback = { json -> onH5Message.invoke(json) }
            ),
            "AndroidBridge"
        )

        webView.webViewClient = object : WebViewClient() {

            // ===============================================
            // http/https 交给 WebView 加载，其它 scheme 交给 onCustomScheme 处理
            // ===============================================
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val uri = request?.url ?: return false
                // Lowercased so "HTTPS" matches too; a URL without a scheme loads normally.
                val scheme = uri.scheme?.lowercase() ?: return false

                if (scheme in listOf("http", "https")) {
                    return false
                }

                // Other schemes are consumed only when onCustomScheme exists and returns true;
                // otherwise the WebView tries to load them itself.
                return onCustomScheme?.invoke(uri) == true
            }

            override fun shouldInterceptRequest(view: WebView?, request: WebResourceRequest?): WebResourceResponse? {
                val url = request?.url.toString()
                val method = request?.method
                val headers = request?.requestHeaders
                url.contains("/qrcode/status")
                // Always returns the default, so no request is intercepted.
                return super.shouldInterceptRequest(view, request)
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                currentPageUrl = url
                super.onPageStarted(view, url, favicon)
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                // A new document drops the injected styles and meta, so they are reapplied after
                // every page load.
                fixMainHeights()
            }
        }

        webView.webChromeClient = object : WebChromeClient() {
            override fun onShowFileChooser(
                webView: WebView?,
                filePathCallback: ValueCallback<Array<Uri>>?,
                fileChooserParams: FileChooserParams?
            ): Boolean {
                // Falls back to super, which shows no chooser, when the arguments are null or no
                // handler is set. A handler returning true must invoke the callback.
                if (filePathCallback != null && fileChooserParams != null) {
                    val consumed = onFileChooser?.invoke(filePathCallback, fileChooserParams)
                    if (consumed != null) {
                        return consumed
                    }
                }
                return super.onShowFileChooser(webView, filePathCallback, fileChooserParams)
            }
        }
    }

    @Volatile
    private var safeBottomInsetPx: Int = 0

    /**
     * 配置 [setupInsetsListener] 相关设置或能力信息。
     *
     * @note 创建 [setupInsetsListener] 配置项，底部系统栏 insets 变化时重新修正页面高度。
     */
    private fun setupInsetsListener() {
        ViewCompat.setOnApplyWindowInsetsListener(this) { _, insets ->
            val bottom = insets.getInsets(WindowInsetsCompat.Type.systemBars()).bottom
            // Recomputes only when the bottom inset actually changes.
            if (bottom != safeBottomInsetPx) {
                safeBottomInsetPx = bottom
                // SPA 持续动态变化，补偿要每次都改
                fixMainHeights()
            }
            // Returned unconsumed so the WebView child still receives the insets.
            insets
        }
    }

    /**
     * 配置 [hideVConsole] 相关设置或能力信息。
     *
     * @note 创建 [hideVConsole] 配置项，隐藏 VConsole 调试面板。
     */
    private fun hideVConsole() {
        val js = """
    (function() {
        function hide() {
            try {
                var el = document.getElementById('__vconsole');
                if (el) {
                    el.style.display = 'none';
                    el.style.visibility = 'hidden';
                    el.style.opacity = '0';
                }
            } catch(e) {}
        }
        hide();
        setTimeout(hide, 300);
        setTimeout(hide, 800);
        setTimeout(hide, 1500);
    })();
""".trimIndent()
        evaluateJs(js, null)
    }

    /**
     * 供 WebView 注入到 H5 的 App 桥
     *
     * @note 创建 [JsBridge] 配置项，提供 `AndroidBridge` 的统一入口（readQR/getNetBarCode/getDeviceMac/webCallBackMessage）。
     */
    private class JsBridge(
        private val onReadQr: () -> Unit,
        private val onGetNetBarCode: () -> String,
        private val onGetDeviceMac: () -> String,
        private val onWebCallback: (String) -> Unit
    ) {
        @JavascriptInterface
        fun readQR() = onReadQr()

        @JavascriptInterface
        fun getNetBarCode(): String = onGetNetBarCode.invoke()

        @JavascriptInterface
        fun getDeviceMac(): String = onGetDeviceMac.invoke()

        @JavascriptInterface
        fun webCallBackMessage(json: String) = onWebCallback.invoke(json)
    }

    /**
     * 配置 [fixMainHeights] 相关设置或能力信息。
     *
     * @note 创建 [fixMainHeights] 配置项，按需修复 WebView 容器高度与布局问题。
     */
    private fun fixMainHeights() {
        // Stops when the window size is still 0, i.e. before layout. Every element whose class
        // contains "cloudBookZK" and has non-zero height is forced to innerHeight with !important.
        // The viewport is locked at 1/dpr: dpr=2 gives scale 0.5, so one CSS pixel maps to one
        // device pixel and user zoom is off.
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

    var containers = document.querySelectorAll('[class*="cloudBookZK"]');
    if (containers && containers.length) {
      containers.forEach(function(el) {
        var rect = el.getBoundingClientRect();
        var h = rect && rect.height ? rect.height : el.clientHeight;
        if (!h) return;

        var ratio = h / winH;
        console.log('[cloudBookZK] h=', h, ' winW=', winW, ' ratio=', ratio, ' winH=', winH);

        el.style.setProperty('height', winH + 'px', 'important');
      });
    }
  } catch (e) {
    console.log('[fixCloudBookZKHeightsByRatio error]', e);
  }
  try {
    var dpr = window.devicePixelRatio || 1;

    // 你要的：既然 dpr 放大了多少，就缩回去
    // 例如 dpr=1.5 → initial-scale=1/1.5=0.6666667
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
        evaluateJs(js, null)
    }

    /**
     * 配置 [loadUrl] 相关设置或能力信息。
     *
     * @param url 输入参数，用于当前函数逻辑。
     *
     * @note 创建 [loadUrl] 配置项，用于加载指定 URL。
     */
    fun loadUrl(url: String) {

        // lastLoadedUrl lives in the companion, so a URL already loaded by any ZKTView is skipped
        // while the page still shows it; after in-page navigation it loads again.
        if (lastLoadedUrl == url && webView.url == url) {
            ALog.i("WebView：URL 相同，不重新加载 → $url")
            return
        }
        lastLoadedUrl = url

        webView.loadUrl(url)
    }

    /**
     * 配置 [loadUrl] 相关设置或能力信息。
     *
     * @param uri 输入参数，用于当前函数逻辑。
     *
     * @note 创建 [loadUrl] 配置项，用于加载指定 URL。
     */
    fun loadUrl(uri: Uri) = loadUrl(uri.toString())

    /**
     * 处理 [handleBackPressed] 相关交互结果。
     *
     * @return 返回处理后的结果。
     *
     * @note 创建 [handleBackPressed] 配置项，用于处理 WebView 返回。
     */
    fun handleBackPressed(): Boolean {
        // False when there is no history, leaving the back press to the caller.
        return if (webView.canGoBack()) {
            webView.goBack()
            true
        } else false
    }

    /**
     * 配置 [evaluateJs] 相关设置或能力信息。
     *
     * @param script 输入参数，用于当前函数逻辑。
     * @param cb 回调结果，用于返回 JS 执行后的返回值（序列化为字符串）。
     *
     * @note 创建 [evaluateJs] 配置项，用于向 H5 注入 JS 执行指令。
     */
    fun evaluateJs(script: String, cb: ((String?) -> Unit)? = null) {
        // evaluateJavascript must run on the WebView's UI thread. Posting lets the JS bridge,
        // which is called on a background thread, use this too. The callback gets the result
        // JSON-encoded, "null" for undefined.
        webView.post {
            webView.evaluateJavascript(script) { value ->
                cb?.invoke(value)
            }
        }
    }

    /**
     * 配置 [onResume] 相关设置或能力信息。
     *
     * @note 创建 [onResume] 与 [onPause] 配置项，用于透传 WebView 生命周期事件。
     */
    fun onResume() = webView.onResume()

    /**
     * 配置 [onPause] 相关设置或能力信息。
     *
     * @note 创建 [onResume] 与 [onPause] 配置项，用于透传 WebView 生命周期事件。
     */
    fun onPause() = webView.onPause()

    /**
     * 释放 [realDestroy] 相关资源或解除注册。
     */
    private fun realDestroy() {
        // Detach and stop before destroy(), which must come last. Errors are swallowed so
        // destroyGlobal still clears sharedView.
        try {
            (webView.parent as? ViewGroup)?.removeView(webView)
            webView.stopLoading()
            webView.webChromeClient = null
            webView.clearHistory()
            webView.removeAllViews()
            webView.destroy()
        } catch (_: Throwable) {
        }
    }

    /**
     * 配置 [simulateScanAndCallback] 相关设置或能力信息。
     *
     * @note 创建 [simulateScanAndCallback] 配置项，延迟 800ms 向 H5 回调模拟的扫码结果。
     */
    private fun simulateScanAndCallback() {
        // Runs 800 ms later and calls window.onScanResult only if the page defined it.
        mainHandler.postDelayed({
            val fakeQr = "QRCODE-RESULT-123456"
            val js = "if (window.onScanResult) window.onScanResult(${jsString(fakeQr)});"
            evaluateJs(js, null)
        }, 800)
    }

    /**
     * 配置 [jsString] 相关设置或能力信息。
     *
     * @param str 输入参数，用于当前函数逻辑。
     *
     * @return 返回处理后的结果。
     *
     * @note 创建 [jsString] 配置项，用于构造注入 H5 的 JS 字符串（转义后注入）。
     */
    private fun jsString(str: String): String = buildString {
        // Backslashes are escaped first so the ones added for quotes are not doubled: a"b becomes
        // "a\"b".
        append("\"")
        append(
            str.replace("\\", "\\\\")
                .replace("\"", "\\\"")
                .replace("\n", "\\n")
                .replace("\r", "\\r")
        )
        append("\"")
    }

    companion object {

        /** 最近一次加载的 URL，避免重复加载。 */
        @Volatile
        var lastLoadedUrl: String? = null

        // ------------------------------------------------------
        // 全局唯一 WebView View
        // ------------------------------------------------------
        @Volatile
        private var sharedView: ZKTView? = null

        /**
         * 获取全局 ZKTView 实例
         *
         * @return 返回处理后的结果。
         */
        val instance: ZKTView
            get() {
                val app = SIKCore.application
                // Double-checked locking: the second read stops two threads from each building a
                // view. The view is built on the application context so it outlives any Activity.
                return sharedView ?: synchronized(this) {
                    sharedView ?: ZKTView(app).also { sharedView = it }
                }
            }

        /**
         * 配置 [destroyGlobal] 相关设置或能力信息。
         *
         * @note 创建 [destroyGlobal] 配置项，用于彻底释放 WebView 资源。
         */
        fun destroyGlobal() {
            // After this the next instance access builds a fresh view.
            sharedView?.realDestroy()
            sharedView = null
            lastLoadedUrl = null
        }
    }
}
