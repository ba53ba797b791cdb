/*
 * Request parameters for querying one card's flow entries between beginTime and endTime; only
 * filterType has a default.
 */
package com.miterix.domain.billing.model.query

data class FlowInfoQueryReq(
    /*卡包id*/
    val cardId: String,
    /*过滤类型*/
    val filterType: Int = 0,
    /*开始时间*/
    val beginTime: Long,
    /*结束时间*/
    val endTime: Long
)
