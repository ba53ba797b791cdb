/*
 * Pairs a member name with an optional min_integral and an optional EncourageInfo list.
 */
package com.miterix.data.billing.model.query.rsp

data class MemberRateInfo(
    /**
     * 会员名称
     */
    val name: String,

    /**
     * 最小积分
     */
    val min_integral: Long?,

    val encourages: List<EncourageInfo>?

    )
