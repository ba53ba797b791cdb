/*
 * Immutable value carrying an integer code, a message and an order id.
 */
package com.miterix.domain.cwdr.model.req

data class CwdrCardRechargeRetReq(
    val code: Int,
    val msg: String,
    val orderId: String
)
