package com.miterix.domain.cwdr.model.req

/**
 * describe:消费
 */
data class ConsumeDsReq(
    val idCard: String,
    val name: String,
    val type: String
)
