package com.miterix.domain.billing.model.query

/**
 *区域费率信息
 * @property name 区域名称
 * @property description 区域描述
 * @property isVipRoom 是否为贵宾室
 * @property computers 电脑列表
 * @property memberLevels 会员等级列表
 * @property fixedRateNormal 普通机包时费率
 * @property fixedRateVip 贵宾室包时费率
 */
data class AreaRateInfo(
    val name: String,
    val description: String? = null,
    val isVipRoom: Boolean? = null,
    val computers: List<String>? = null,
    val memberLevels: List<String>? = null,
    val fixedRateNormal: List<AreaRateInfoItem>? = null,
     val fixedRateVip: List<AreaRateInfoItem>? = null
)
