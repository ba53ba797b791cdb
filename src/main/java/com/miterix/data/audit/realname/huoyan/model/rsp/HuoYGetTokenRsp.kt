package com.miterix.data.audit.realname.huoyan.model.rsp

/**
 * 货眼获取token
 */
data class HuoYGetTokenRsp(
    override val code: Int,
    override val message: String,
    val data : String,
): BaseRsp
