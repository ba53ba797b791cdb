/*
 * Wraps a single non-null orderNo string as an immutable request value compared by content.
 */
package com.miterix.domain.audit.realname.model.info

data class CheckOrderStatusReq(
    val orderNo: String
)
