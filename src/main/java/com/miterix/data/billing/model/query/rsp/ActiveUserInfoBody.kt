/*
 * Data class of identity, deposit and activation fields; only tail_number may be null.
 */
package com.miterix.data.billing.model.query.rsp

data class ActiveUserInfoBody(
    val id_card: String,
    val id_type: Long,
    val guid: String,
    val deposit: Double,
    val active_timestamp: Long,
    val active_time: String,
    val tail_number: String?
)
