package com.miterix.data.billing.model.query.rsp

/**
 * 上下机详情信息
 */
data class DownMachineInfoBody(
    val computer_name: String,  // 机台名称
    val member_level: String,  // 会员等级
    val id_card: String,  // 身份证
    val id_type: Long,  // 身份证类型
    val pay_type: Long,  // 支付类型
    val card_remain: Double,  // 剩余卡金额
    val principal_fee: Double,  // 本金使用额度
    val consume_fee: Double,  // 总消费
    val up_duration: Long,  // 上机时长
    val up_timestamp: Long,  // 上机时间戳
    val down_timestamp: Long,  // 下机时间戳
    val up_time: String,  // 上机时间
    val down_time: String,  // 下机时间
    val guid: String,
    val remain_fee: Double,  // 剩余金额
    val deposit_fee: Double,  // 保证金
    val area_desc: String,  // 区域描述
)
