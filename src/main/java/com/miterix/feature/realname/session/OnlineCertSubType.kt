package com.miterix.feature.realname.session

/**
 * Only the seven WANGZ_* scene types map to a subtype; every other scene type yields null.
 */
enum class OnlineCertSubType {
    /** 苏证通 */
    SU_ZHENG_TONG,

    /** 苏证通（扬州） */
    SU_ZHENG_TONG_YANGZHOU,

    /** 金陵网证 */
    JIN_LING_NET_CERT,

    /** 易网通 */
    E_WANG_TONG,

    /** 阿拉警务（宁波市民码） */
    ALA_POLICE_NINGBO_ID_CODE,

    /** 杭州市民码 */
    HANGZHOU_CITIZEN_CODE,

    /** 随申码 */
    SUI_SHEN_CODE
}
