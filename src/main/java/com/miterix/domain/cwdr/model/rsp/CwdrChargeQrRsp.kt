/*
 * Carries three optional strings, an order id, a URL and a status, each defaulting to null.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrChargeQrRsp(
    val orderId : String? = null,
    val url : String? = null,
    val status : String? = null
)
