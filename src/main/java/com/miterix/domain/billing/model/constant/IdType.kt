package com.miterix.domain.billing.model.constant

/**
 * 证件类型枚举
 */
enum class IdType(val code: Int) {
    /** 身份证 */
    ID_CARD(1),

    /** 驾驶证 */
    DRIVING_LICENSE(2),

    /** 军官证 */
    MILITARY_ID(3),

    /** 警官证 */
    POLICE_ID(4),

    /** 士兵证 */
    SOLDIER_ID(5),

    /** 户口簿 */
    HOUSEHOLD_REGISTER(6),

    /** 护照 */
    PASSPORT(7),

    /** 台湾同胞证 */
    TAIWAN_COMPATRIOT(8),

    /** 回乡证 */
    HOMECOMING_PERMIT(9),

    /** 学员证 */
    STUDENT_ID(10),

    /** 其他 */
    OTHER(20),

    /** 港澳台居住证 */
    HONGKONG_MACAO_TAIWAN_RESIDENT(21),

    /** 中国大陆身份证 */
    CHINA_ID_CARD(22),

    /** 港澳通行证 */
    CHINA_HKL(23),

    /** 台湾通行证 */
    CHINA_TWL(24),

    /** 新疆居住证 */
    XINJIANG_IDCARD(25),

    /** 港澳居民证件(港资) */
    HK_RESIDENT_CARD(26),

    /** 台湾居民证件(台资) */
    CHINA_TAIWANID(27),

    /** 外国人证件(外资) */
    FOREIGN_CARD(28),

    /** 马来西亚证件 */
    OTHER_MAN(29),

    /** 印尼证件 */
    OTHER_IDO(30);

    companion object {
        /** 根据代码查找对应的枚举值 */
        fun fromCode(code: Int): IdType? {
            // Codes skip 11 to 19, so those, like any other unlisted code, return null rather than
            // OTHER.
            return entries.find { it.code == code }
        }
    }
}
