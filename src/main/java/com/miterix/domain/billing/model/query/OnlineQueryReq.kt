package com.miterix.domain.billing.model.query

//---------------------------------------------------------
// 查询上机请求
//---------------------------------------------------------
data class OnlineQueryReq(
    val fieldValue: String,
    val fieldType: Long = 1
)
