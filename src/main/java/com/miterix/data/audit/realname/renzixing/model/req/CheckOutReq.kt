/*
 * Request naming the member number to check out; type defaults to member.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

data class CheckOutReq(val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!,
                       val number : String, val type : String = "member")
