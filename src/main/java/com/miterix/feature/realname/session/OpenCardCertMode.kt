/*
 * Lists the identity verification modes for opening a card, each with an integer code, and derives
 * from each mode the watermark label it carries.
 */
package com.miterix.feature.realname.session

/**
 * IDS-特殊开卡身份核验模式
 */
enum class OpenCardCertMode(
    val code: Int
) {
    /** 普通模式 */
    NORMAL(0),

    /** 特殊开卡模式 - 无身份信息 */
    NO_CERT(1),

    /** 特殊开卡模式 - 人脸翻拍 */
    FACE(2),

    /** 特殊开卡模式 - 网证开卡 */
    ONLINE_CERT(3),

    /** 酒吧开卡专用 - 刷脸（人证核身） */
    FACE_VERIFY_FOR_BAR(4),

    /** 酒吧开卡专用 - 拍照（人脸记录） */
    CAPTURE_FACE_FOR_BAR(5),

    /** OCR */
    OCR(6),

    /** 护照开卡 */
    PASSPORT(7);

    /**
     * Empty for NORMAL and both bar modes, and NO_CERT and FACE share one label, so the text alone
     * cannot tell those two modes apart.
     */
    val watermarkText: String get() {
        return when (this) {
            NORMAL -> {
                ""
            }

            NO_CERT,
            FACE -> {
                "刷脸开卡"
            }

            ONLINE_CERT -> {
                "网证开卡"
            }

            FACE_VERIFY_FOR_BAR,
            CAPTURE_FACE_FOR_BAR -> {
                ""
            }

            OCR -> {
                "OCR开卡"
            }

            PASSPORT -> {
                "护照开卡"
            }
        }
    }
}
