package com.miterix.data.audit.realname.huoyan.model.rsp

/**
 * 货眼开卡第一步返回
 */
data class HuoYOpenCardStep1Rsp (
    override val code: Int,
    override val message: String,
    val timestamp: Long,
): BaseRsp
