/*
 * Holds only a bar_id string, matched to the same-named JSON key.
 */
package com.miterix.data.billing.model.query.rsp

data class BarIdBody(
    val bar_id: String
)
