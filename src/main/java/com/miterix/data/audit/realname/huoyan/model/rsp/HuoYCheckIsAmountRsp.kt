package com.miterix.data.audit.realname.huoyan.model.rsp

/**
 * 货眼检查是否有足够余额时返回
 */
data class HuoYCheckIsAmountRsp(
    override val code: Int,
    override val message: String,
    val serverRemainDate: String?,
    val serverIsTwoHourPayDegree: String?,
    val serverRemainDegree: String
): BaseRsp
