/*
 * Builds plain HTTP endpoint URLs from one shared host and a fixed port. Each property getter
 * rebuilds its string on every read, so a new baseHost applies to the next access and earlier
 * results are left unchanged.
 */
package com.miterix.data.audit.realname.chenshuo

/**
 * 接口完整 URL（[baseHost] 默认回环地址，可修改）。
 */
object CsApiUrls {
    private const val PORT = 19201

    /**
     * Volatile, so a host written on one thread is seen by getters running on other threads.
     */
    @Volatile
    var baseHost: String = "127.0.0.1"

    private fun build(path: String): String = "http://$baseHost:$PORT$path"

    val LOGIN: String get() = build("/Login")
    val DEV_SYNC: String get() = build("/DevSync")
    val ACTIVE_REQUEST: String get() = build("/ActiveRequest")
    val QR_ACTIVE_REQUEST: String get() = build("/QRActiveRequest")
    val NO_CERT_ACTIVE_REQUEST: String get() = build("/NoCertActiveRequest")
    val QUERY_NO_CERT_RESULT: String get() = build("/QueryNoCertResult")
    val NO_CERT_ACTIVE_V1: String get() = build("/v1/NoCertActiveRequest")
    val QUERY_NO_CERT_RESULT_V1: String get() = build("/v1/QueryNoCertResult")
    val CONFIRM_ACTIVE: String get() = build("/ConfirmActive")
    val BIND_PHONE: String get() = build("/BindPhone")
    val QUERY_VERIFY_CODE: String get() = build("/QueryVerifyCode")
    val COMMON_REQUEST: String get() = build("/CommonRequest")
}
