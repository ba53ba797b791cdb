/*
 * Enumerates point-deduction rule types as a code equal to the constant name plus a label; all
 * network-certificate modes share wangz_ds.
 */
package com.miterix.domain.cwdr.enums

enum class ConsumeRuleTypeEnum(val value: String, val desc: String){
    yz_ds("yz_ds", "有证扣点"),
    wuz_face_ds("wuz_face_ds", "支付宝无证扣点"),
    wuz_manual_ds("wuz_manual_ds", "手工输入无证扣点"),
    wangz_ds("wangz_ds", "网证扣点"),
    bt_manual_ds("bt_manual_ds", "吧台手工输入扣点"),
    ks_ds("ks_ds", "旷视模式扣点"),
    ocr_ds("ocr_ds", "OCR开卡扣点")
}
