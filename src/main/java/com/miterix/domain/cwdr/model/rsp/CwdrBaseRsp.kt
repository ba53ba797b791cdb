/*
 * Carries a nullable error code, a nullable error message and an untyped data payload.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrBaseRsp(
    val errcode : Int?,
    val errmsg : String?,
    val data: Any?)
