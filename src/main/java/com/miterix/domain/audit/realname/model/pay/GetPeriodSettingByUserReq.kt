/*
 * Request body holding an ID number plus its integer ID type.
 */
package com.miterix.domain.audit.realname.model.pay

data class GetPeriodSettingByUserReq(
    val idCard:String,//证件号
    val idType:Int,
)
