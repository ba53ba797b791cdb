/*
 * Carries a single required isExpired flag that has no default value.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrCheckExpiredTimeRsp(
    val isExpired : Boolean
)
