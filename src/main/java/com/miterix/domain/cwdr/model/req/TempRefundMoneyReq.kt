/*
 * Immutable value pairing an id card and order id with a refund amount held as text.
 */
package com.miterix.domain.cwdr.model.req

data class TempRefundMoneyReq(
    val idCard: String,
    val orderId: String,
    val refundMoney: String
)
