/*
 * Response with order id, URL and status, each defaulting to null.
 */
package com.miterix.data.cwdr.model.rsp

data class CwdrGetChargeQrRsp(
    val order_id: String? = null,
    val url: String? = null,
    val status: String? = null
)
