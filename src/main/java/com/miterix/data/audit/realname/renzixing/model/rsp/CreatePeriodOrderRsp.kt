/*
 * Uses code rather than rtn and does not implement BaseRsp; data is nullable.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class CreatePeriodOrderRsp(
    val code: Int,
    val msg: String,
    val data: CreatePeriodOrderBody?
)
