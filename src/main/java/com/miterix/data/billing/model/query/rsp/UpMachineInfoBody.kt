package com.miterix.data.billing.model.query.rsp

/**
 * 上机信息数据
 */
data class UpMachineInfoBody(
    val computer_name: String, // 机器名
    val computer_ip: String = "", // 机器ip
    val computer_mac: String = "", // 机器mac
    val id_card: String, // 会员身份实 （卡号、手机号、身份证号等）
    val id_type: Long, // 身份识别类型
    val user_level: String, // 会员级别
    val remain_fee: Double, // 剩余本金
    val remain_reward: Double, // 剩余赠送
    val consume_fee: Double, // 累计消费
    val rate_fee: Double = 0.0, // 费率变动
    val remain_min: Long, // 剩余时间（分钟）
    val guid: String, // 计费记录 id
    val up_timestamp: Long, // 上机时间戳
    val up_time: String, // 上机时间
    val remain_use: Double, // 可用金额（即：剩余本金 + 剩余赠送）
    val deposit_use: Double // 可用押金
)
