/*
 * Exposes four methods to JavaScript in a WebView, and each forwards to a lambda the host
 * supplies. The page can call only the @JavascriptInterface methods, and they run on a WebView
 * background thread, not the main thread.
 */
package com.miterix.feature.webview

import android.webkit.JavascriptInterface

internal class JsBridge(
    private val onReadQr: () -> Unit,
    private val onGetNetBarCode: () -> String,
    private val onGetDeviceMac: () -> String,
    private val onWebCallback: (String) -> Unit,
) {
    @JavascriptInterface
    fun readQR() {
        onReadQr()
    }

    @JavascriptInterface
    fun getNetBarCode(): String = onGetNetBarCode()

    @JavascriptInterface
    fun getDeviceMac(): String = onGetDeviceMac()

    @JavascriptInterface
    fun webCallBackMessage(json: String) {
        onWebCallback(json)
    }
}
