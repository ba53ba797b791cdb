/*
 * Identifies a member card under the cafe ID stored in MMKV; the password defaults to empty when
 * omitted.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class UpdateMemberReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "") as String,
    val CardID: String,
    val pwd: String = ""
)
