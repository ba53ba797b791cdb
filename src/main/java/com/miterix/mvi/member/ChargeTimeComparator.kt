/*
 * Orders charge items by ascending chargeTime through compareValues, returning zero for equal
 * times.
 */
package com.miterix.mvi.member

import com.miterix.domain.entity.ChargeItemModel
import kotlin.comparisons.compareValues

private class ChargeTimeComparator : Comparator<ChargeItemModel> {
    override fun compare(o1: ChargeItemModel, o2: ChargeItemModel): Int {
        return compareValues(
            o1.chargeTime,
            o2.chargeTime
        )
    }
}
