/*
 * Response holding only the rtn and msg fields from BaseRsp.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class CommonRsp(
    override val rtn: Int,
    override val msg: String
) : BaseRsp
