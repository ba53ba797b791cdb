/*
 * Wraps a single card_id, which, unlike in CancelActivateMemberReq, may be null.
 */
package com.miterix.data.billing.model.member.req

data class DeleteMemberReq constructor(
    val card_id: String?
)
