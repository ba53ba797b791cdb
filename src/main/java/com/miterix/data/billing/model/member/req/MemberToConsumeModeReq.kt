/*
 * Plain data holder with three required values: card_id, fixed_id and fee_type.
 */
package com.miterix.data.billing.model.member.req

data class MemberToConsumeModeReq(
    val card_id: String,
    val fixed_id: String,
    val fee_type: Long
)
