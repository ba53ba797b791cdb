/*
 * Builds HTTP endpoint URLs on one fixed port against a host that can be changed at runtime. Each
 * URL property is recomputed on every read, so setting baseHost affects later reads, and @Volatile
 * makes the new host visible across threads.
 */
package com.miterix.data.audit.realname.tianbo

object TbApiUrls {
    private const val PORT = 19601

    @Volatile
    var baseHost: String = "127.0.0.1"

    private fun build(path: String): String = "http://$baseHost:$PORT$path"

    val SYNC_CONFIG_REQUEST: String
        get() = build("/SyncConfigRequest")

    val QR_ACTIVE_REQUEST: String
        get() = build("/QRActiveRequest")

    val GEN_ORDER_REQUEST: String
        get() = build("/GenOrderRequest")

    val QUERY_ORDER_REQUEST: String
        get() = build("/QueryOrderRequest")

    val BIND_PHONE_REQUEST: String
        get() = build("/BindPhoneRequest")

    val COMMON_REQUEST: String
        get() = build("/CommonRequest")
}
