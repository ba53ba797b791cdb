/*
 * Outer area period reply with code and message; its body data can be null.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class GetAreaPeriodSettingRsp(
    val code: Int,
    val msg: String,
    val data: GetAreaPeriodSettingBody?
)
