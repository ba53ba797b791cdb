package com.miterix.data.audit.realname.huoyan.model.req

/**
 * 功能：开户第一步
 */
data class HuoYOpenCardStep1Req(
    val identiCard: String,
    val phone: String,
    val faceData: String
)
