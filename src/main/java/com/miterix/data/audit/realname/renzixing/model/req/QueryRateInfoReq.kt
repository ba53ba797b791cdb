/*
 * Request body holding only the cafe ID, read from the MMKV key CAFE_ID when constructed.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class QueryRateInfoReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!
)
