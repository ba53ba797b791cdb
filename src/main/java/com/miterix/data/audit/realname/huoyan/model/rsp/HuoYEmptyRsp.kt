package com.miterix.data.audit.realname.huoyan.model.rsp

/**
 * 货眼无返回内容
 */
data class HuoYEmptyRsp(
    override val code: Int,
    override val message: String,
): BaseRsp
