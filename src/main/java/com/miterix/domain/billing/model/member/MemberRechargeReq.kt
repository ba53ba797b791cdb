package com.miterix.domain.billing.model.member

/**
 * 会员充值
 * @param cardId 卡号
 * @param orderId 订单ID
 * @param payFrom 支付渠道
 * @param memo 备注信息
 * @param amount 预交金额
 * @param reward 赠送金额
 * @param allowReward 是否赠送
 */
data class MemberRechargeReq(

    val cardId: String,

    val orderId: String,

    val payFrom: String,

    val memo: String? = null,

    val amount: Double,

    val reward: Double? = null,

    val allowReward: Int
)
