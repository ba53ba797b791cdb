/*
 * Maps integer card-writing type codes to constants, falling back to UNKNOW for any unrecognised
 * code.
 */
package com.miterix.domain.cwdr.enums

/**
 * 写卡刻卡类型
 *
 * CHARGE = 0, //充值类型
 * OPEN_CARD_WITH_TIME = 1, //包时段开卡类型
 */
enum class WriteOffCardType(val type: Int, val description: String) {
    UNKNOW(-1, "未知类型"),
    CHARGE(0, "充值"),
    OPEN_CARD_WITH_TIME(1, "包时段开卡");

    companion object {
        /**
         * Linear scan over all entries: 1 returns OPEN_CARD_WITH_TIME, while 5 matches nothing and
         * returns UNKNOW.
         */
        fun getWriteOffCardType(type: Int): WriteOffCardType {
            WriteOffCardType.values().forEach {
                if (it.type == type) {
                    return it
                }
            }
            return UNKNOW
        }
    }
}
