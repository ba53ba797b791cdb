package com.miterix.domain.billing.model.query

/**
 * 费率信息
 */
data class RateInfo(
    val members: List<MemberRateInfo>,
    val areas: List<AreaRateInfo>,
)
