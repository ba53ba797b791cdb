/*
 * Groups an area code, its list of period options and an Int open flag.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class GetAreaPeriodSettingResult(
    val iarea: Int,//地区
    val list: List<GetAreaPeriodSettingItem>,
    val open: Int
)
