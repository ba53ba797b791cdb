/*
 * Wraps one non-null Int named ds that defaults to zero.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrPointRsp(
    val ds : Int = 0
)
