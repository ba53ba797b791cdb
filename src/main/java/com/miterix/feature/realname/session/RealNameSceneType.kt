package com.miterix.feature.realname.session

/**
 * 当前开卡类型(身份证，手工，人脸翻拍…)
 */
enum class RealNameSceneType {
    /** 有证：身份证 */
    YZ,

    /** 无证：手工 */
    WUZ_MANUAL,

    /** 无证：刷脸 */
    WUZ_FACE,

    /** 网证：苏证通 */
    WANGZ_SZT,

    /** 网证：苏证通（扬州） */
    WANGZ_SZT_YZ,

    /** 网证：金陵网证 */
    WANGZ_JL,

    /** 网证：易网通 */
    WANGZ_EWT,

    /** 网证：阿拉警务宁波市民码 */
    WANGZ_ALJC_NB,

    /** 网证：杭州市民码 */
    WANGZ_HZ,

    /** 网证：随申码 */
    WANGZ_SH_SSM,

    /** 酒吧：刷脸 */
    KS_MODE,

    /** 手动录入模式 */
    BT_MANUAL_MODE,

    /** OCR */
    OCR_MODE,

    /** 护照 */
    PASSPORT_MODE;

    companion object {
        /**
         * 根据 WebView 协议中的 [qrType] 与 [qrName] 映射到对应的 [RealNameSceneType]。
         */
        fun getSceneTypeByQrName(qrType: Int?, qrName: String): RealNameSceneType? {
            // Only qrType 1 also looks at qrName. Any other name under 1 falls back to WANGZ_SZT.
            // A null qrType, or a value not listed (such as the -1 default of
            // OnlineCertInfo.qrType), returns null.
            return when (qrType) {
                1 -> {
                    when (qrName) {
                        "苏证通（扬州）" -> WANGZ_SZT_YZ
                        "金陵网证" -> WANGZ_JL
                        else -> WANGZ_SZT
                    }
                }

                2 -> WANGZ_ALJC_NB
                3 -> WANGZ_EWT
                5 -> WANGZ_HZ
                6 -> WANGZ_SH_SSM
                else -> null
            }

        }
    }
}
