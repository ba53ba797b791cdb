package com.miterix.domain.billing.model.member

/**
 * 会员消费模式转换(包时 <-> 计时)
 * @property cardId 会员卡号
 * @property fixedId 转换后的收费套餐编号（收费宝收费不转换消费方式，可以填""）
 * @property feeType 转换条件，1-下次上机生效，2-立即生效，3-从1开始重算(精确到分钟的场合有效）（收费分类宝收费以此字段为准，不可以填"")
 */
data class MemberTransformConsumeModeReq(
    val cardId: String,
    val fixedId: String,
    val feeType: Long
)
