package com.miterix.data.billing.model.query.req

/**
 * 请求参数-查询版本信息
 * @property bar_id String 网吧号
 */
data class QueryVersionInfoReq(val bar_id: String)
