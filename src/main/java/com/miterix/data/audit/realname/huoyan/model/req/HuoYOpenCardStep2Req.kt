package com.miterix.data.audit.realname.huoyan.model.req

/**
 * 功能：开户第二步
 */
data class HuoYOpenCardStep2Req(
    val identiCard: String,
    val phone: String,
    val scanCodeTime: Long?
)
