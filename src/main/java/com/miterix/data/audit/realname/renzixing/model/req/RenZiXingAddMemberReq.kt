/*
 * Request carrying number, name and pwd, all required, plus a cafe ID taken from the MMKV key
 * CAFE_ID when omitted.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class RenZiXingAddMemberReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!,
    val number: String,
    val name: String,
    val pwd: String
)
