package com.miterix.feature.realname.session

/**
 * 开卡 charge 成功后需要执行的后续步骤。
 */
enum class PendingOpenCardChargeContinuation {
    /**
     * charge 成功后执行 WebView 网证激活流程。
     */
    WEB_VIEW_ACTIVATE,
}
