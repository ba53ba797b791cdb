package com.miterix.domain.entity

/**
 * 扫码激活结果：code "0" 成功，"-1" 失败(msg 为原因)；成功时带证件号、姓名和照片。
 */
class QRModel {
    var code: String? = null
    var msg: String? = null
    var idno: String? = null
    var name: String? = null
    var livePhoto: String? = null
}
