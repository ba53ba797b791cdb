package com.miterix.data.billing.model.query.rsp

/**
 * 激励措施信息
 */
data class EncourageInfo(
    val money: String,
    val reward: String,
    val installment_reward: String,
    val months: String,
    val effective_time_start: String?,
    val effective_time_end: String?,
    val member_day: String?,
    val reward_type: Int?,
    val is_scale_reward: Boolean?,
)
