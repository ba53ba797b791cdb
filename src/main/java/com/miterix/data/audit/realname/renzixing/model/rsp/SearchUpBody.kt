/*
 * A plain record of text, whole-number and decimal fields; SearchUpListRsp carries a list of these
 * records.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

/**
 * Every property is non-null and has no default, so each one must be supplied when a record is
 * built.
 */
data class SearchUpBody(
    val id_card: String,
    val id_type: Long,
    val guid: String,
    val computer_name: String,
    val user_level: String,
    val remain_fee: Double,
    val remain_reward: Double,
    val consume_fee: Double,
    val remain_min: Long,
    val up_timestamp: Long,
    val up_time: String,
    val remain_use: Double,
    val deposit_use: Double,
)
