/*
 * Carries member and area rate lists plus fixed_pay_type, each of which may be null.
 */
package com.miterix.data.billing.model.query.rsp

data class RateInfoBody(
    val members: List<MemberRateInfo>?,
    val areas: List<AreaRateInfo>?,
    val fixed_pay_type: Int? = null,
)
