/*
 * Request holding a required outTradeNo and a sign that defaults to an empty string.
 */
package com.miterix.data.audit.realname.renzixing.model.req

data class RefundMoneyReq(
    val outTradeNo: String,
    val sign: String = ""
)
