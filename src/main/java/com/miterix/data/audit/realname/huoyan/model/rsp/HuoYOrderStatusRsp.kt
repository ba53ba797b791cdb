package com.miterix.data.audit.realname.huoyan.model.rsp

/**
 * 货眼订单支付结果查询
 **/
data class HuoYOrderStatusRsp(
    override val code: Int,
    override val message: String,
    val data: HuoYOrderStatusData,
) : BaseRsp
