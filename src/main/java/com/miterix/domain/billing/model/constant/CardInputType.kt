/*
 * Maps each card input method to an integer code, and the companion turns raw codes back into
 * constants by a linear search over entries. Codes run 0 to 12 and then jump to 200 for MANUAL, so
 * the ordinal cannot stand in for the code.
 */
package com.miterix.domain.billing.model.constant

/**
 * 卡录入方式枚举
 */
enum class CardInputType(val code: Int) {
    /** 刷卡 */
    SWIPE_CARD(0),

    /** 插件 */
    PLUGIN(1),

    /** 右键菜单 */
    RIGHT_CLICK_MENU(2),

    /** 随机卡 */
    RANDOM_CARD(3),

    /** 快速通道 */
    FAST_CHANNEL(4),

    /** 二代证刷卡 */
    SECOND_GEN_ID_SWIPE(5),

    /** 半实名正式卡 */
    REAL_NAME_OFFICIAL_CARD(6),

    /** 半实名临时卡 */
    REAL_NAME_TEMP_CARD(7),

    /** 二代证 */
    SECOND_GEN_ID(8),

    /** 手机端 */
    MOBILE(9),

    /** 宝 */
    TREASURE(10),

    /** 指纹 */
    FINGERPRINT(11),

    /** 手动实名 */
    MANUAL_REAL_NAME(12),

    /** 手动 */
    MANUAL(200);

    companion object {
        /** 根据代码查找对应的枚举值 */
        fun fromCode(code: Int): CardInputType? {
            // Returns null for any code not listed, such as 13 or 199.
            return entries.find { it.code == code }
        }

        /** 检查代码是否有效 */
        fun isValidCode(code: Int): Boolean {
            return entries.any { it.code == code }
        }

        /** 获取所有有效代码 */
        fun availableCodes(): List<Int> {
            return entries.map { it.code }
        }
    }
}
