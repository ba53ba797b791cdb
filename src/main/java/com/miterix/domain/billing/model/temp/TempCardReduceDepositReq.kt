/*
 * Immutable request for reducing a card's deposit, with the same fields as the add request; only
 * memo is optional.
 */
package com.miterix.domain.billing.model.temp

data class TempCardReduceDepositReq(
    val cardId: String,
    val amount: Double,
    val orderId: String,
    val payFrom: String,
    val memo: String? = null
)
