package com.miterix.data.billing.model.query.rsp

/**
 * Amounts and times are Strings defaulting to empty, so parse before arithmetic.
 */
data class ChargePackageItemBody(
    var InstalMonth: String = "",
    var InstalReward: String = "",
    var IsScaleReward: Boolean = false,
    var MemDay: String = "",
    var Money: String = "",
    var Reward: String = "",
    var RewardType: Int = 0,
    var TimeBeg: String = "",
    var TimeEnd: String = "",
)
