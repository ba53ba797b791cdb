/*
 * Immutable record of one flow entry; every field is required, and time is kept both as text and
 * as a Long timestamp.
 */
package com.miterix.domain.billing.model.query

data class FlowInfo(
    val flowType: Int,
    val flowDesc: String,
    val flowTime: String,
    val flowTimestamp: Long,
    val payType: Int,
    val amount: Double,
    val reward: Double,
    val orderId: String,
    val orderFrom: String,
    val memo: String
)
