/*
 * Response carrying only the rtn code and msg text required by BaseRsp.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class AddAmountRsp(
    override val rtn: Int,
    override val msg: String
) : BaseRsp
