/*
 * Same fields as the add-deposit request; only memo may be omitted.
 */
package com.miterix.data.billing.model.temp.req

data class TempIdCardDecreaseDepositReq(
    val card_id: String,
    val amount: Double,
    val order_id: String,
    val pay_from: String,
    val memo: String? = null,
)
