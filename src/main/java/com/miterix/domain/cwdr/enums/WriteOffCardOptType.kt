package com.miterix.domain.cwdr.enums

/**
 * WriteOffCardInfo 开卡原因
 */
enum class WriteOffCardOptType(val optType: String) {
    /**
     * UNKNOW is the only entry with a blank optType.
     */
    UNKNOW(""),     //未知
    TO_ONLINE("to_online"), //线上开卡或者线下补卡到线上
    NEW_MEM("new_mem"),     //新人开卡
    RECHARGE("recharge"),   //充值卡
    NEW_RECHARGE("new_recharge")    //新人充值
}
