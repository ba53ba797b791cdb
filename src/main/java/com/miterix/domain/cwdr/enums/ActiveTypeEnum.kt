/*
 * Enumerates activation modes, each pairing a code string with a Chinese label; in every entry the
 * code is spelled exactly like the constant's name.
 */
package com.miterix.domain.cwdr.enums

/**
 * Because each value equals its constant's name, looking an entry up by value or by name yields
 * the same constant.
 */
enum class ActiveTypeEnum(val value: String, val desc: String){
    /**有证*/
    yz("yz", "有证"),
    /**无证（手工）*/
    wuz_manual("wuz_manual", "无证（手工）"),
    /**无证（支付宝人脸）*/
    wuz_face("wuz_face", "无证（支付宝人脸）"),
    /**网证（苏证通）*/
    wangz_szt("wangz_szt", "网证（苏证通）"),
    /**网证（苏证通（扬州）)*/
    wangz_szt_yz("wangz_szt_yz", "网证（苏证通（扬州））"),
    /**网证（金陵网证)*/
    wangz_jl("wangz_jl", "网证（金陵网证）"),
    /**网证（E网通)*/
    wangz_ewt("wangz_ewt", "网证（E网通）"),
    /**网证（阿拉警察宁波身份码)*/
    wangz_aljc_nb("wangz_aljc_nb", "网证（阿拉警察宁波身份码）"),
    /**网证（杭州市民码)*/
    wangz_hz("wangz_hz", "网证（杭州市民码）"),
    /**网证（上海随申码)*/
    wangz_sh_ssm("wangz_sh_ssm", "网证（上海随申码）"),
    /**旷视模式*/
    ks_mode("ks_mode", "旷视模式"),
    /**吧台手动模式*/
    bt_manual_mode("bt_manual_mode", "吧台手动模式"),
    /**ocr开卡模式*/
    ocr_mode("ocr_mode", "ocr开卡模式")
}
