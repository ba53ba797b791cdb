/*
 * All fields are nullable, so any of them may be missing from a response.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class CreatePeriodOrderBody(
    val orderNo: String?,
    val code: String?,
    val status: String?,
    val errMsg: String?,
    val msg: String?
)
