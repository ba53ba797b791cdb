/*
 * Wraps a single ID card number, whereas the deactivate request uses cardId instead.
 */
package com.miterix.domain.billing.model.member

data class MemberDeleteReq(
    val idCard: String
)
