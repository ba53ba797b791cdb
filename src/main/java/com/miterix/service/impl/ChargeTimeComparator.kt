/*
 * Orders ChargeItemModel by chargeTime, ascending; compareValues places null values before
 * non-null ones.
 */
package com.miterix.service.impl

import com.miterix.domain.entity.ChargeItemModel

class ChargeTimeComparator<T> : Comparator<ChargeItemModel> {

    override fun compare(o1: ChargeItemModel, o2: ChargeItemModel): Int {
        return compareValues(o1.chargeTime,o2.chargeTime)
    }
}
