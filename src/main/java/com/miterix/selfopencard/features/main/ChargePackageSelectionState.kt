/*
 * Records a chosen charge package and checks whether another package's fields identify the same
 * one.
 */
package com.miterix.selfopencard.features.main

import kotlin.math.abs

data class ChargePackageSelectionState(
    val id: String,
    val type: String,
    val rechargeMoney: Double,
    val rewardMoney: Double,
    val chargeTitle: String
) {
    fun matches(
        id: String,
        type: String,
        rechargeMoney: Double,
        rewardMoney: Double,
        chargeTitle: String
    ): Boolean {
        // A non-blank stored id that equals the given id decides the match at once.
        if (this.id.isNotBlank() && this.id == id) return true
        // Otherwise every field must agree, with money compared within 0.0001, so 10.0 and
        // 10.00001 still match.
        return this.type == type &&
            abs(this.rechargeMoney - rechargeMoney) < 0.0001 &&
            abs(this.rewardMoney - rewardMoney) < 0.0001 &&
            this.chargeTitle == chargeTitle
    }
}
