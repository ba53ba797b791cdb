package com.miterix.data.billing.model.query.req

/**
 * 卡速通-查询数据
 * @property field_value String 查询值
 * @property field_type Long 查询类型 卡号"1"  卡密"2"  订单号"3"  会员号"4" 手机号"5" IMEI串码"6"  SN号"7"
 */
data class QueryActiveListReq(
    val field_value: String,
    val field_type: Long,
)
