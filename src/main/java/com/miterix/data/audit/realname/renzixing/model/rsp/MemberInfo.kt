/*
 * Holds one member's card, identity, contact, level, points and money figures, all nullable so any
 * value may be absent.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

/**
 * Every field defaults to nothing, so callers must null-check each value before use.
 */
data class MemberInfo(
    /**
     * 会员卡id
     */
    val card_id: String?,

    /**
     * 身份证id
     */
    val id_card: String?,

    /**
     * 证件类型
     */
    val id_type: Int?,

    /**
     * 用户名
     */
    val user_name: String?,

    /**
     * 电话号码
     */
    val phone_number: String?,

    /**
     * 等级
     */
    val member_level: String?,

    /**
     * 可用积分
     */
    val usable_integral: Long?,

    /**
     * 余额
     */
    val overage: Double?,

    /**
     * 悬赏
     */
    val reward: Double?,

    /**
     * 会员卡状态
     */
    val card_status: Int?
)
