package com.miterix.data.billing.model.query.req

/**
 * 请求参数-上网电子记录-充值套餐
 * @property MemLevel String? 256代表金卡会员 4代表贵宾会员
 * @property Encourage String? 1表示可赠送
 */
data class QueryChargePackageReq(
    val MemLevel:String? = null,
    val Encourage: String? = null)
