package com.miterix.feature.realname.session

/**
 * 用户子意图：业务内部的具体分支，压入 [RealNameSessionState.userSubIntent] 栈。
 * 充值类子意图的 name 也作为充值记录的 chargeType 保存，并由 valueOf 还原。
 */
enum class UserSubIntent {
    /** 普通开卡 */
    OPEN_CARD_NORMAL,

    /** 包时段开卡 */
    OPEN_CARD_WITH_TIME,

    /** 包时段开卡充值 */
    OPEN_CARD_WITH_TIME_CHARGE,

    /** 临时卡充值 */
    TEMP_CHARGE,

    /** 会员充值 */
    MEMBER_CHARGE,

    /** 新会员充值 */
    NEW_MEMBER_CHARGE,

    /** 转包时充值 */
    TRANSFER_FEE_MODE_CHARGE
}
