/*
 * Immutable value for one entry of MemberRateInfo.encourages; every optional field defaults to
 * null.
 */
package com.miterix.domain.billing.model.query

/**
 * Equality, hashing and copy cover all nine constructor fields.
 */
data class EncourageInfo(
    val money: Double,
    val reward: Double,
    val installmentReward: Double,
    val months: Long,
    val effectiveTimeStart: Long? = null,
    val effectiveTimeEnd: Long? = null,
    val memberDay: String? = null,
    val rewardType: Int? = null,
    val isScaleReward: Boolean? = null
)
