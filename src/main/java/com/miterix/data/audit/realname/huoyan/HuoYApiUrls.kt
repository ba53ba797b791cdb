/*
 * Builds HuoYan REST endpoint URLs and the bare host, choosing test or production servers from
 * HuoYanTestMode.IS_TEST_MODE on every call, so a flag change applies on the next access.
 */
package com.miterix.data.audit.realname.huoyan

import com.miterix.domain.audit.realname.config.HuoYanTestMode

object HuoYApiUrls {

    // Host 不含协议和路径
    fun currentHost(): String =
        if (HuoYanTestMode.IS_TEST_MODE) {
            "xzs.i3210.com"
        } else {
            "wss.i3210.com"
        }

    /**
     * The hosts inside these two bases must stay in step with currentHost.
     */
    private const val TEST_URL = "https://xzs.i3210.com/wx_rest/v1"
    private const val PROD_URL = "https://wss.i3210.com/wx_rest/v1"

    private fun build(path: String, isTest: Boolean = HuoYanTestMode.IS_TEST_MODE): String {
        val base = if (isTest) TEST_URL else PROD_URL
        return "$base$path"
    }

    /**
     * These are getters, not stored values; each read calls build, e.g. TOKEN in production mode
     * is PROD_URL followed by "/token".
     */
    val TOKEN               get() = build("/token")
    val CHECK_IS_AMOUNT     get() = build("/checkIsAmount")
    val USER_CHARGE         get() = build("/userCharge")
    val ORDER_STATUS        get() = build("/orderStatus")
    val BIND_PHONE_REQUEST  get() = build("/BindPhoneRequest")
    val OPEN_CARD_STEP1     get() = build("/openCard_step1")
    val OPEN_CARD_STEP2     get() = build("/openCard_step2")
}
