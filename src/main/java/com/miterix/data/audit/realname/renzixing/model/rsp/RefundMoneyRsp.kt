/*
 * Holds only a code and msg, and stands apart from BaseRsp.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class RefundMoneyRsp(
    val code: Int,//	状态码
    val msg: String// 退款结果
)
