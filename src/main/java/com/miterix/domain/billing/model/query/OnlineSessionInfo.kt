package com.miterix.domain.billing.model.query

import com.miterix.domain.billing.model.constant.IdType

/**
 * 在线会话信息
 */
data class OnlineSessionInfo(
    // 计算机信息
    val computerName: String? = "",   // 计算机名称
    val computerIp: String? = "",     // 计算机IP
    val computerMac: String? = "",    // 计算机MAC地址
    // 用户信息
    val idCard: String, // 证件号
    val idType: Long = IdType.ID_CARD.code.toLong(), // 证件类型
    val userLevel: String = "", // 用户等级
    // 费用信息
    val remainFee: Double = 0.00, // 账户余额
    val remainReward: Double = 0.00, // 赠金余额
    val consumeFee: Double = 0.00, // 消费费用
    val rateFee: Double? = 0.00, // 费率
    val remainMin: Long? = 0L, // 剩余分钟
    // 会话信息
    val guid: String = "", // 会话GUID
    val upTimestamp: Long = 0, // 上机时间戳
    val upTime: String = "", // 上机时间
    val remainUse: Double = 0.00,
    val depositUse: Double = 0.00,
) {

    companion object {

        /**
         * Only idCard is set; every other field keeps its default, so fees and upTimestamp are
         * zero, guid and upTime are empty, and idType is IdType.ID_CARD.code.
         */
        fun placeholderOnlineSessionInfo(idCard: String) = OnlineSessionInfo(
            idCard = idCard,
        )
    }
}
