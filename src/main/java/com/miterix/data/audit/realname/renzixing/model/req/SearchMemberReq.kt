/*
 * Request with a required number, plus a cafe ID defaulted from the MMKV key CAFE_ID.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class SearchMemberReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!,
    val number: String
)
