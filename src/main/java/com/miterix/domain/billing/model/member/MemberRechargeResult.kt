package com.miterix.domain.billing.model.member

/**
 * 会员充值成功
 * @param principalVar 本金金额
 * @param rewardVar 奖励金额
 * @param installmentAmount 分期金额
 * @param installmentMonth 分期月数
 * @param orderId 订单ID
 */
data class MemberRechargeResult(
    val principalVar: Double?,
    val rewardVar: Double?,
    val installmentAmount: Double?,
    val installmentMonth: Long?,
    val orderId: String?
)
