package com.miterix.data.audit.realname.huoyan.model.rsp

/**
 * 货眼订单支付结果查询
 * **/
data class HuoYOrderStatusData(
    val orderNo: String,
    val orderStatus: Int,
)
