/*
 * Carries separate principal and reward amounts; only order_id and memo are optional, defaulting
 * to null.
 */
package com.miterix.data.billing.model.member.req

data class MemberDecreaseBalanceReq constructor(
    val card_id: String,
    val principal: Double,
    val reward: Double,
    val order_id: String? = null,
    val pay_from: String,
    val memo: String? = null,
)
