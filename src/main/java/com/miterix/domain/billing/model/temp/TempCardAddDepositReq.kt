/*
 * Immutable request data for adding deposit to a card; only memo is optional.
 */
package com.miterix.domain.billing.model.temp

data class TempCardAddDepositReq(
    val cardId: String,
    val amount: Double,
    val orderId: String,
    val payFrom: String,
    val memo: String? = null
)
