/*
 * Maps payment methods to integer codes, which the companion resolves by a linear search over
 * entries. The codes are 0, 1, 2 and then 7, so CASH's ordinal (3) differs from its code.
 */
package com.miterix.domain.billing.model.constant

/**
 * 支付方式枚举
 */
enum class PayType(val code: Int) {
    /** 卡余额支付 */
    CARD_BALANCE(0),

    /** 卡押金支付 */
    CARD_DEPOSIT(1),

    /** 第三方支付 */
    THIRD_PARTY(2),

    /** 现金支付 */
    CASH(7);

    companion object {
        /** 根据代码查找对应的枚举值 */
        fun fromCode(code: Int): PayType? {
            // Yields null for the gap codes 3 to 6.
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
