package com.miterix.domain.billing.model.member

/**
 * 会员信息
 * @param fieldValue 查询字段值
 * @param fieldType 查询字段类型
 */
data class MemberQueryReq(

    val fieldValue: String,

    val fieldType: Long = 1L
)
