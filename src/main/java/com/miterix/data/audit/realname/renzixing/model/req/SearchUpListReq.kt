/*
 * Builds a lookup request from a card ID plus the cafe ID, which defaults to the MMKV-stored
 * CAFE_ID value.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class SearchUpListReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "") as String,
    val CardID: String,
)
