/*
 * Holds a member down request; card_id and pay_type must be given, and every other field defaults
 * to null.
 */
package com.miterix.data.billing.model.member.req

data class MemberDownReq(
    val card_id: String,
    val pay_type: Long,
    val card_remain: Double? = null,
    val consume_fee: Double? = null,
    val up_duration: Long? = null,
    val up_timestamp: Long? = null,
    val down_timestamp: Long? = null,
    val memo: String? = null
)
