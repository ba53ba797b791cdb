/*
 * Orders down-flow records by ascending flow_time through compareValues, returning zero for equal
 * times.
 */
package com.miterix.mvi.member

import com.miterix.domain.entity.DownModel
import kotlin.comparisons.compareValues

private class DownFlowTimeComparator : Comparator<DownModel> {
    override fun compare(o1: DownModel, o2: DownModel): Int {
        return compareValues(
            o1.flow_time,
            o2.flow_time
        )
    }
}
