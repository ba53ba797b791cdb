/*
 * Pairs a non-null orderNo with a returnUrl that may be null.
 */
package com.miterix.domain.audit.realname.model.info

data class UserChargeRsp(
    val returnUrl: String?,
    val orderNo: String
)
