/*
 * Holds one offline session record as an immutable value; every field is nullable with no default,
 * so callers must pass each one, even if null.
 */
package com.miterix.domain.billing.model.query

/**
 * Each Long timestamp has a String time counterpart, and nothing here keeps the two consistent.
 */
data class OfflineSessionInfo(
    val computerName: String?,
    val memberLevel: String?,
    val idCard: String?,
    val idType: Long?,
    val payType: Long?,
    val cardRemain: Double?,
    val principalFee: Double?,
    val consumeFee: Double?,
    val upDuration: Long?,
    val upTimestamp: Long?,
    val downTimestamp: Long?,
    val upTime: String?,
    val downTime: String?,
    val guid: String?,
    val remainFee: Double?,
    val depositFee: Double?,
    val areaDesc: String?,
)
