package com.miterix.domain.billing.model.constant

/**
 * 流水条目类型过滤器
 *
 * 用 Int 位掩码表达多选，每个成员代表一个位，
 * 可通过 [fromValue] / [toValue] 在 Set<FlowFilterType> 与 Int 之间转换。
 *
 * ```
 * 0  -> ALL（全部）
 * 1  -> ACTIVATE（激活）
 * 2  -> ONLINE（上线）
 * 4  -> CONSUME（消费）
 * 8  -> CASHIER（收银台）
 * 16 -> THIRD_PARTY_RECHARGE（三方用户充值）
 * 32 -> THIRD_PARTY_DEDUCTION（三方用户扣款）
 * ```
 *
 * 示例：
 * ```kotlin
 * // Set → Int
 * val mask = FlowFilterType.toValue(setOf(FlowFilterType.ACTIVATE, FlowFilterType.ONLINE))
 * // mask == 3
 *
 * // Int → Set
 * val types = FlowFilterType.fromValue(3)
 * // types == setOf(ACTIVATE, ONLINE)
 * ```
 */
sealed class FlowFilterType(val value: Int) {

    /** 1: 激活 */
    object ACTIVATE : FlowFilterType(1)
    /** 0: 全部 */
    object ALL : FlowFilterType(0)
    /** 收银台 */
    object CASHIER : FlowFilterType(8)

    /** 消费 */
    object CONSUME : FlowFilterType(4)
    /** 上线 */
    object ONLINE : FlowFilterType(2)
    /** 三方用户扣款 */
    object THIRD_PARTY_DEDUCTION : FlowFilterType(32)
    /** 三方用户充值 */
    object THIRD_PARTY_RECHARGE : FlowFilterType(16)
    /**
     * Each non-ALL member must keep its own single bit, or masks become ambiguous. ALL is 0, so
     * containsType(x, ALL) is always true.
     */
    companion object {
        /**
         * 将整型位掩码解析为类型集合。
         *
         * 值为 0 时返回 [ALL]；否则逐位拆解为对应的非 ALL 类型。
         *
         * @param value 位掩码
         * @return 对应的类型集合
         */
        fun fromValue(value: Int): Set<FlowFilterType> {
            val result = mutableSetOf<FlowFilterType>()
            // ALL 单独处理，不能当成"与运算结果"码出来
            if (value == ALL.value) {
                result.add(ALL)
                return result
            }
            // 依次检查每种类型对应的位是否命中
            if (value and ACTIVATE.value == ACTIVATE.value) result.add(ACTIVATE)
            // Infix `and` binds tighter than `==`, so these tests read (value and bit) == bit.
            if (value and ONLINE.value == ONLINE.value) result.add(ONLINE)
            if (value and CONSUME.value == CONSUME.value) result.add(CONSUME)
            if (value and CASHIER.value == CASHIER.value) result.add(CASHIER)
            if (value and THIRD_PARTY_RECHARGE.value == THIRD_PARTY_RECHARGE.value) result.add(THIRD_PARTY_RECHARGE)
            if (value and THIRD_PARTY_DEDUCTION.value == THIRD_PARTY_DEDUCTION.value) result.add(THIRD_PARTY_DEDUCTION)
            // Bits above 32 are ignored, so 64 yields an empty set; a negative value sets every
            // bit and yields all six types.
            return result
        }

        /**
         * 将类型集合合并为整型位掩码。
         *
         * 集合为空时返回 0（查全部）；否则把每个类型的 [value] 用 `or` 合并。
         *
         * @param types 要筛选的类型集合，空集合表示查全部
         * @return 合并后的整型位掩码
         */
        fun toValue(types: Set<FlowFilterType>): Int {
            // 累加每个位，得到最终的位掩码
            var mask = 0
            for (type in types) {
                // Example: {CONSUME, CASHIER} gives 4 or 8 = 12. ALL adds 0, so {ALL} and the
                // empty set both give 0.
                mask = mask or type.value
            }
            return mask
        }

        /**
         * 判断给定位掩码是否包含指定类型。
         *
         * 用 `and` 判断对应位是否命中。
         *
         * @param value 位掩码
         * @param type 要检查的类型
         * @return 是否包含该类型
         */
        fun containsType(value: Int, type: FlowFilterType): Boolean {
            // 二进制与：交集等于 type 自身即表示命中
            return value and type.value == type.value
        }
    }
}
