package com.miterix.domain.cwdr.model.req

/**
 * 核销券请求(newCancelCard)。fixed: "1" 包时核销(带 fixedArea/fixedId)，"2" 普通核销；
 * temp: 1 临时卡，2 会员。
 */
class CwdrCancelCardReq {
    var fixedArea: String? = null
    var fixedId: String? = null
    var fixed: String = ""
    var idCardEnc: String = ""
    var nameEnc: String = ""
    var temp: Int = 0
    var cardType: String = ""
    var optType: String = ""
    var code: String = ""
    var codeUrl: String = ""
}
