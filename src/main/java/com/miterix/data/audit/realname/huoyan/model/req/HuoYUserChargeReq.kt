package com.miterix.data.audit.realname.huoyan.model.req

/**
 *
 * 字段	    参数类型	描述
identiCard	string	    身份证号
barcode	    string	    二维码
payMethodId	string	    付款方式 默认：degree_1
alipayId	string	    支付宝应用ID
 */
data class HuoYUserChargeReq(
    val alipayId: String = "YOUR_ALIPAY_APP_ID",
    val identiCard: String,
    val barcode: String,
    val payMethodId: String = "degree_1"
)
