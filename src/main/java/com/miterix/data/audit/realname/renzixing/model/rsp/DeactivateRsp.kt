/*
 * Holds the return code and message of a deactivate reply, via the BaseRsp contract.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class DeactivateRsp(
    override val rtn: Int,
    override val msg: String,
) : BaseRsp
