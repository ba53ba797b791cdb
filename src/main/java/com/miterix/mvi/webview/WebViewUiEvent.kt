/*
 * Sealed set of events for the web view screen; only CommonError carries data, a message string.
 */
package com.miterix.mvi.webview

import com.miterix.feature.common.BaseUiEvent

sealed class WebViewUiEvent : BaseUiEvent() {
    data class CommonError(val msg: String) : WebViewUiEvent()
    object ToOpenCardChargePage : WebViewUiEvent()
    object HandleActivationSuccess : WebViewUiEvent()
}
