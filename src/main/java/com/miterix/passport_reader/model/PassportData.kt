package com.miterix.passport_reader.model

/**
 * @description 护照、港澳通行证、台湾通行证读卡器返回的数据
 *
 * @param reader_stat 初始化状态
 * @param ocr_stat 护照、港澳通行证、台湾通行证读卡器返回OCR识别结果
 * @param ocr_msg OCR识别结果信息
 * @param nfc_stat NFC读取护照、港澳通行证、台湾通行证读卡器返回数据
 * @param nfc_msg NFC信息
 * @param idcard_stat 二代身份证读卡器返回OCR识别结果
 * @param idcard_msg 身份证信息
 * @param card_type 证件类型
 * @param card_has_chip 证件是否具有芯片
 * @param ocr_result 护照、港澳通行证、台湾通行证读卡器返回OCR识别结果
 * @param nfc_result 护照、港澳通行证、台湾通行证读卡器读取返回数据
 * @param idcard_result 二代身份证读卡器返回数据
 * @param verification_result 居住证读卡器返回数据
 * @param idcard_fy_result 二代身份证正面照
 * @param idcard_fi_result 二代身份证反面照
 * @param idcard_j_result 居住证正面照
 * @param idauth_req_data 认证接口请求体参数
 */
data class PassportData(
    val reader_stat: String = "",
    val ocr_stat: String = "",
    val ocr_msg: String = "",
    val nfc_stat: String = "",
    val nfc_msg: String = "",
    val idcard_stat: String = "",
    val idcard_msg: String = "",
    val card_type: String = "",
    val card_has_chip: Boolean = false,
    val ocr_result: OcrResult? = null,
    val nfc_result: NfcResult? = null,
    val idcard_result: Any? = null,
    val verification_result: Any? = null,
    val idcard_fy_result: Any? = null,
    val idcard_fi_result: Any? = null,
    val idcard_j_result: Any? = null,
    val idauth_req_data: Any? = null
) {
}
