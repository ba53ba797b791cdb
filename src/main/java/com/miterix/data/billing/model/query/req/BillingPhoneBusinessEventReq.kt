package com.miterix.data.billing.model.query.req

/**
 * 请求参数-上网电子记录-电子记录
 * @property event_type String 开卡"1" 销户"2" 过户"3" 信息变更"4"
 * @property create_type String? "03"
 * @property id_name String? 身份证件持证人
 * @property id_code String? 身份证件代码
 * @property id_type Int? 证件类型
 * @property country String? 国籍
 * @property nation String? 民族
 * @property address String? 地址
 * @property phone_number String? 手机号
 * @property phone_auth String? 验证码
 * @property open_type Int? 开户类型
 */
data class BillingPhoneBusinessEventReq(
    val event_type: String,
    val create_type: String? = "03",
    val id_name: String?,
    val id_code: String?,
    val id_type: Int?,
    val country: String? = "",
    val nation: String?,
    val address: String? = "",
    val phone_number: String?,
    val phone_auth: String?,
    val open_type: Int?,
    val event_reason: String? = null,
    val sex: String? = null,
    val request_type: Int? = null,
)
