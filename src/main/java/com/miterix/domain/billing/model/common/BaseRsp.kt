package com.miterix.domain.billing.model.common

/**
 * 通用响应基类，结构为 head + body
 *
 * @param T body 的具体类型
 */
data class BaseRsp<T>(
    val head: Head = Head(0L, ""),
    val body: T? = null
)
