/*
 * Describes one activation record, whose time is held both as active_timestamp and as active_time
 * text.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class SearchActivateBody(
    val id_card: String,
    val id_type: Int,
    val guid: String,
    val deposit: Double,
    val active_timestamp: Long,
    val active_time: String,
    val tail_number: Int,
)
