/*
 * Holds idCard, phone and userName as one immutable request value, and none of the three may be
 * null.
 */
package com.miterix.domain.audit.realname.model.info

data class CheckIsAmountReq(
    val idCard: String,
    val phone: String,
    val userName: String
)
