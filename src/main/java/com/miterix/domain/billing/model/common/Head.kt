package com.miterix.domain.billing.model.common

/**
 * 统一响应头
 */
data class Head(
    val errcode: Long,
    val errmsg: String
)
