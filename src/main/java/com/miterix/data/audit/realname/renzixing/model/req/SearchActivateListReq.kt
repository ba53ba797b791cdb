/*
 * Request taking a card ID and a Type, with the cafe ID read from MMKV's CAFE_ID key unless given.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class SearchActivateListReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!,
    val CardID: String, //会员卡ID
    val Type: String
)
