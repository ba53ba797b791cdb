/*
 * Request to add an amount to a card's deposit; only memo is optional.
 */
package com.miterix.data.billing.model.temp.req

data class TempIdCardAddDepositReq(
    val card_id: String,
    val amount: Double,
    val order_id: String,
    val pay_from: String,
    val memo: String? = null,
)
