package com.miterix.data.billing.model.query.req

/**
 * 请求参数-上网电子记录-查询上网费率
 */
object QueryRateInfoReq
