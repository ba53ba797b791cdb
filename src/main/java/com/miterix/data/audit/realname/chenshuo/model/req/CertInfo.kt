package com.miterix.data.audit.realname.chenshuo.model.req

/**
 * Only IDNO is required. Every other certificate field defaults to null, so callers can pass
 * partial card data.
 */
data class CertInfo(
    // 证件号
    val IDNO: String,
    // 姓名
    val Name: String? = null,

    // 性别
    val Gender: String? = null,

    // 民族
    val Nation: String? = null,

    // 出生日期
    val Birth: String? = null,

    // 地址
    val Address: String? = null,

    // 签发机关
    val Depart: String? = null,

    // 有效期限
    val UseLife: String? = null,

    // 证件类型
    val CertType: Int? = null
)
