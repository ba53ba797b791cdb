/*
 * Request body holding only the cafe ID, read from MMKV's default instance under key CAFE_ID on
 * each construction.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class GetConfigReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!
)
