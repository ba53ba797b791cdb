package com.miterix.data.audit.realname.huoyan.model.req

/**
 * 功能：查询订单状态
 */
data class HuoYOrderStatusReq(val orderNo: String)
