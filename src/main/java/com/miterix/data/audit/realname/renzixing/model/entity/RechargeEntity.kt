/*
 * Holds one recharge record: ID card, member flag, and optional amount and reward.
 */
package com.miterix.data.audit.realname.renzixing.model.entity

data class RechargeEntity(
    val idCard: String?,//身份证
    val isMember: Boolean,//是否为会员
    val amount: Double? = null,//金额
    val reward: Double? = null,//奖励金额
)
