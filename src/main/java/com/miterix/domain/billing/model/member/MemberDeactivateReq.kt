/*
 * Wraps a single card ID, the only field this request carries.
 */
package com.miterix.domain.billing.model.member

data class MemberDeactivateReq(
    val cardId: String
)
