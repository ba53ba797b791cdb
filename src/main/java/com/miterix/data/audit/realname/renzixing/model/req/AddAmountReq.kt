package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

/**
 * @des 充值的数量
 */
data class AddAmountReq(val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!, val CardID : String,
                        val Amount : Double? = null, val Reward: Double? = null, val Type : String)
