/*
 * Requests area period settings with no user fields; time is the epoch-millisecond clock read when
 * the instance is built.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class GetAreaPeriodSettingReq(
    val snbid: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "") as String,
    val areaId: String = "430101",
    val time: String = System.currentTimeMillis().toString(),
    val sign: String = ""
)
