/*
 * Describes one charge tier: amounts, instalment data and the time window arrive as strings under
 * capitalized keys, while IsScaleReward and RewardType are typed.
 */
package com.miterix.data.billing.model.query.rsp

import com.google.gson.annotations.SerializedName

/**
 * Every parameter has a default, so Kotlin emits a no-arg constructor and Gson leaves absent keys
 * empty, false or zero.
 */
data class ChargePackageItemBody(
    @SerializedName("InstalMonth") var instalMonth: String = "",
    @SerializedName("InstalReward") var instalReward: String = "",
    @SerializedName("IsScaleReward") var isScaleReward: Boolean = false,
    @SerializedName("MemDay") var memDay: String = "",
    @SerializedName("Money") var money: String = "",
    @SerializedName("Reward") var reward: String = "",
    @SerializedName("RewardType") var rewardType: Int = 0,
    @SerializedName("TimeBeg") var timeBeg: String = "",
    @SerializedName("TimeEnd") var timeEnd: String = "",
)
