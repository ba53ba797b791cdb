/*
 * Immutable holder of five required values; amounts are Double, installment_month_ is Long.
 */
package com.miterix.data.billing.model.member.rsp

data class MemberAddBalanceBody(
    val principal_var: Double,
    val reward_var: Double,
    val installment_amount: Double,
    val installment_month_: Long,
    val order_id: String
)
