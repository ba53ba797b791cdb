package com.miterix.domain.billing.model.query

/**
 * 手机业务事件请求
 */
data class PhoneBusinessEventReq(
    val eventType: String, // 事件类型
    val createType: String? = null, // 创建方式
    val idName: String? = null, // 用户姓名
    val idCode: String? = null, // 证件号
    val idType: Int? = null, // 证件类型
    val country: String? = null, // 国籍
    val nation: String? = null, // 民族
    val address: String? = null, // 地址
    val phoneNumber: String? = null, // 手机号
    val phoneAuth: String? = null, // 手机授权号
    val openType: Int? = null, // 开门类型
    val eventReason: String? = null, // 事件原因
    val sex: String? = null, // 性别
    val requestType: Int? = null, // 请求类型
)
