package com.miterix.domain.billing.model.query

/**
 *区域费率信息项
 * @property fixedId 区域费率ID
 * @property fixedName 区域费率名称
 * @property fixedType 区域费率类型
 */
data class AreaRateInfoItem(
    val fixedId: String? = null,
    val fixedName: String? = null,
    val fixedType: Int? = null
)
