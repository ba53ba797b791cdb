/*
 * Immutable value holding an order number, a wzResult string and a reason.
 */
package com.miterix.domain.cwdr.model.req

data class DyActiveSucReq(
    val orderNo: String,
    val wzResult: String,
    val reason: String
)
