/*
 * Bundles the identity-card fields with the cafe ID and the optional settings used when buying a
 * membership card.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.tencent.mmkv.MMKV

/**
 * When CafeID is omitted, it is read from the default MMKV store under CAFE_ID on each
 * construction, with an empty-string default for a missing key; CardType defaults to 3.
 */
data class BrushIdCardReq(val CafeID: String = MMKV.defaultMMKV().decodeString("CAFE_ID", "")!!,

                          val name: String,
                          val sex: Int,
                          val ethnic: String,
                          val birthday: String,
                          val address: String,
                          val number: String,
                          val bureau: String,
                          val term: String,


                          val CardType : Int? = 3 , // 3 购买会员卡  其余的不需要传

                        // 下面的需要在当卡类型为会员卡的时候 判断
                          val pay_type : Long? = 0L,  // 选择价格
                          val fee_type: Int = 0, // 房间类型
                          val fixed_id : String? = null, // 固定位置的id
                          val area_desc :String? = null, // 传参值为"固定区"
                          val deposit_fee: Double? = null, // 自己输入的押金
                          val is_dabai: Int? = null, // 是否固定位置（有 fixed_id 时为 1）
)
