package com.miterix.data.audit.realname.huoyan.model.rsp

/**
 * 货眼用户充值时返回
 */
data class HuoYUserChargeRsp (
    override val code: Int,
    override val message: String,
    val returnUrl: String?,
    val orderNo: String
): BaseRsp
