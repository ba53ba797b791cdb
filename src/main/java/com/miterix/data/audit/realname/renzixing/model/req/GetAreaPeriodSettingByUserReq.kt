/*
 * Requests period settings for one user; snbid and time default to stored CAFE_ID and current
 * epoch milliseconds at construction.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class GetAreaPeriodSettingByUserReq(
    val snbid: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "") as String,
    val areaId: String = "430101",
    val time: String = System.currentTimeMillis().toString(),
    val userId: String,
    val userType: String,
    val sign: String = ""
)
