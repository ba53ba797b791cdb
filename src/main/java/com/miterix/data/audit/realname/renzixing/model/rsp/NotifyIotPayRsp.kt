/*
 * Carries only the rtn code and msg text that BaseRsp requires, with no payload.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class NotifyIotPayRsp(
    override val rtn: Int, override val msg: String
) : BaseRsp
