/*
 * Order ID plus optional QR content, which defaults to null when omitted.
 */
package com.miterix.domain.audit.realname.model.pay

data class PayOrderGenRsp (
    val orderId:String,
    val payQrContent:String?=null,
)
