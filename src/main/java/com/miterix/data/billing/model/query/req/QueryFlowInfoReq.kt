package com.miterix.data.billing.model.query.req

/**
 * 请求参数-上网电子记录-上网历史上下机记录查询
 * @property card_id String 卡号
 * @property filter_type Int 条件查询类型 0
 * @property begin_time Long ⻓整数 开始时间
 * @property end_time Long ⻓整数 结束时间
 */
data class QueryFlowInfoReq(
    val card_id: String,
    val filter_type: Int = 0,
    val begin_time: Long,
    val end_time: Long
)
