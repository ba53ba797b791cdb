package com.miterix.domain.billing.model.member

/**
 * 会员脱机消费
 * @param cardId 卡号
 * @param payType 支付方式
 * @param cardRemain 卡余额
 * @param consumeFee 消费金额
 * @param upDuration 时长
 * @param upTimestamp 上机时戳
 * @param downTimestamp 下机时间戳
 * @param memo 备注
 */
data class MemberOfflineReq(

    val cardId: String,

    val payType: Long,

    val cardRemain: Double? = null,

    val consumeFee: Double? = null,

    val upDuration: Long? = null,

    val upTimestamp: Long? = null,

    val downTimestamp: Long? = null,

    val memo: String? = null
)
