package com.miterix.domain.entity

/**
 * 充值数据
 */
data class RechargeMoneyEntity(
    val amount: Double,
    val reward: Double,
    val orderId: String,
    val payFrom: String = "揽客",
    val allowReward: Int = 0
)
