/*
 * Response wrapper: integer code, message text and a non-null ResultData payload.
 */
package com.miterix.domain.audit.realname.model.pay

data class GetPeriodSettingByUserRsp (
    val code:Int,
    val msg:String,
    val result:ResultData,
)
