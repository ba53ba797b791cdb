/*
 * Wraps a single required, non-null card_id for a cancel-activation request.
 */
package com.miterix.data.billing.model.member.req

data class CancelActivateMemberReq constructor(
    val card_id: String
)
