package com.miterix.domain.audit.realname.model.pay

/**
 * 生成支付订单请求。payType: 1 = 付款码支付(payCode 非空)，2 = 扫码支付。
 */
data class PayOrderGenReq(
    val serialNo: String,
    val idNo: String,
    val amount: Double?,
    val payType: Int,
    val payCode: String?,
)
