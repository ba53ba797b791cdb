package com.miterix.feature.realname.session

/**
 * Obtained from RealNameSceneType.toIdInputSource(); several scene types share one input source.
 */
enum class IdInputSource {
    /** 身份证设备读取 */
    ID_CARD_DEVICE,

    /** OCR识别 */
    OCR,

    /** 护照 */
    PASSPORT,

    /** 刷脸 */
    FACE,

    /** 手工录入 */
    MANUAL,

    /** 网证（如苏证通等） */
    ONLINE_CERT
}
