/*
 * Middle layer of the area period reply; its result may be null.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class GetAreaPeriodSettingBody(
    val msg: String,
    val result: GetAreaPeriodSettingResult?
)
