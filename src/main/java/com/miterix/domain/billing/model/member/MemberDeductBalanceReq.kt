/*
 * Pairs a card ID with separate principal and reward amounts; orderId and memo default to null.
 */
package com.miterix.domain.billing.model.member

data class MemberDeductBalanceReq(
    val cardId: String,
    val principal: Double,
    val reward: Double,
    val orderId: String? = null,
    val payFrom: String,
    val memo: String? = null
)
