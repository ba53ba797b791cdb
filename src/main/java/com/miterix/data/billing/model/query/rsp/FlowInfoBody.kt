package com.miterix.data.billing.model.query.rsp

/**
 * 流水信息
 */
data class FlowInfoBody(
    val flow_type: Int,  // 流水类型
    val flow_desc: String,  // 流水描述
    val flow_time: String,  // 流水时间
    val flow_timestamp: Long,  // 流水时间戳
    val pay_type: Int,  // 支付类型
    val amount: Double,  // 流水金额
    val reward: Double,  // 激励
    val order_id: String?,  // 订单id
    val order_from: String?,  // 订单起源
    val memo: String?,  // 备注
)
