/*
 * Holds identity-card details that Gson maps to and from JSON; only the ID number is required, and
 * every other field defaults to null.
 */
package com.miterix.data.audit.realname.chenshuo.model.req

import com.google.gson.annotations.SerializedName

data class CertInfo(
    // 证件号
    @SerializedName("IDNO") val idNo: String,
    // 姓名
    @SerializedName("Name") val name: String? = null,

    // 性别
    val Gender: String? = null,

    // 民族
    @SerializedName("Nation") val nation: String? = null,

    // 出生日期
    val Birth: String? = null,

    // 地址
    @SerializedName("Address") val address: String? = null,

    // 签发机关
    val Depart: String? = null,

    // 有效期限
    val UseLife: String? = null,

    // 证件类型
    @SerializedName("CertType") val certType: Int? = null
)
