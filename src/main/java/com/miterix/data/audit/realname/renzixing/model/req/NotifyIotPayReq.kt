/*
 * Request pairing a required number with a cafe ID that defaults from the MMKV key CAFE_ID, so
 * number must be passed by name.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class NotifyIotPayReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!,
    val number: String
)
