/*
 * Memo and reward default to null; card_id, order_id, pay_from, amount and allow_reward must be
 * supplied.
 */
package com.miterix.data.billing.model.member.req

data class MemberAddBalanceReq constructor(
    val card_id: String,
    val order_id: String,
    val pay_from: String,
    val memo: String? = null,
    val amount: Double,
    val reward: Double? = null,
    val allow_reward: Int
)
