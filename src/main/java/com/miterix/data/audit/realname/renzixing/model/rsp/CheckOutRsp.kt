/*
 * Response with only BaseRsp's rtn and msg, and no extra payload.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class CheckOutRsp(
    override val rtn: Int,
    override val msg: String
) : BaseRsp
