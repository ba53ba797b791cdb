/*
 * Names a rate area with optional filters; both fixed rates stay raw Gson JsonElement trees,
 * accepting any JSON shape.
 */
package com.miterix.data.billing.model.query.rsp

import com.google.gson.JsonElement

data class AreaRateInfo(
    val name: String,
    val description: String?,
    val is_vip_room: String?,//是 否为vip包房
    val computers: String?,//适用的机器编号
    val member_levels: String?,//会员类型
    val fixed_rate_normal: JsonElement?,//普通费率
    val fixed_rate_vip: JsonElement?//VIP费率
)
