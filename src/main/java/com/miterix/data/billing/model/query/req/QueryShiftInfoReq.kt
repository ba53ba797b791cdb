package com.miterix.data.billing.model.query.req

/**
 * 请求参数-上网电子记录-网吧交班记录查询
 * @property shift_guid String 交班记录的 guid
 */
data class QueryShiftInfoReq(val shift_guid: String)
