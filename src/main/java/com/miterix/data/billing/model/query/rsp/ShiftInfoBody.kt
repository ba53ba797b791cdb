package com.miterix.data.billing.model.query.rsp

/**
 * 交接班信息数据
 */
data class ShiftInfoBody(
    val should_handed: Double, // 应交款
    val actual_handed: Double, // 实缴款
    val last_remain: Double, // 余留金
    val this_remain: Double, // 下次余留金
    val memcard_income: Double, // 月卡现金
    val tmpcard_income: Double, // 临时现金
    val other_fee: Double, // 其他收入
    val debt_fee: Double, // 欠款
    val ret_fee: Double, // 退款
    val third_amount: Double, // 第三方充值
    val third_reward: Double, // 第三方赠送
    val console_id: String, // 控制台编号
    val operator_name: String // 操作员名称
)
