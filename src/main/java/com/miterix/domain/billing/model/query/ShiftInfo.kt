package com.miterix.domain.billing.model.query

/**
 * desc   : 班次信息
 */
data class ShiftInfo(
    // 应交款
    val shouldHanded: Double?,
    // 实交款
    val actualHanded: Double?,
    // 上班款
    val lastRemain: Double?,
    // 下班款
    val thisRemain: Double?,
    // 会员卡充值
    val memcardIncome: Double?,
    // 临时卡充值
    val tmpcardIncome: Double?,
    // 其他金额
    val otherFee: Double?,
    // 挂账金额
    val debtFee: Double?,
    // 反结账金额
    val retFee: Double?,
    // 第三方金额
    val thirdAmount: Double?,
    // 第三方减免
    val thirdReward: Double?,
    val consoleId: String?,
    // 班次交班人
    val operatorName: String?,
)
