/*
 * Carries a member deactivation request; CafeID defaults to the CAFE_ID value in default MMKV.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class DeactivateMemberReq(
    val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "") as String,
    val CardID: String,
    val Type: String = "Member"
)
