/*
 * Holds one non-null shiftGuid string for a shift query, compared by value.
 */
package com.miterix.domain.billing.model.query

data class ShiftQueryReq(
    val shiftGuid: String,
)
