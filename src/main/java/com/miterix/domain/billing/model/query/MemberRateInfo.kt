/*
 * Immutable member level: a required name, with an optional minIntegral and an optional
 * EncourageInfo list.
 */
package com.miterix.domain.billing.model.query

data class MemberRateInfo(
    val name: String,
    val minIntegral: Long? = null,
    val encourages: List<EncourageInfo>? = null
)
