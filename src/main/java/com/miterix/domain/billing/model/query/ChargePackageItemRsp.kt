package com.miterix.domain.billing.model.query

/**
 * Money, months and dates stay as strings; every field is mutable with an empty or zero default.
 */
data class ChargePackageItemRsp(
    var instalMonth: String = "", //	分期月数
    var instalReward: String = "", //	月均奖金
    var isScaleReward: Boolean = false, //	是否比例计算奖金
    var memDay: String = "", //	购买月数，折合为天数
    var money: String = "", //	金额
    var reward: String = "", //	赠送总奖金
    var rewardType: Int = 0,
    var timeBeg: String = "", //	赠送起始时间
    var timeEnd: String = "", //	赠送到期时间
)
