/*
 * Immutable pair of status and type strings, compared by value as a data class.
 */
package com.miterix.domain.cwdr.model.req

data class TotalAllCountReq(
    val status: String,
    val type: String
)
