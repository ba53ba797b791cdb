/*
 * Holds one non-null barId string for a version query, compared by value.
 */
package com.miterix.domain.billing.model.query

data class VersionQueryReq(
    val barId: String,
)
