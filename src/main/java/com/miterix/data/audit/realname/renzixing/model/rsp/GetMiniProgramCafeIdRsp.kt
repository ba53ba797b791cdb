/*
 * Wraps one GetMiniProgramCafeIdData with the rtn and msg that BaseRsp requires.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class GetMiniProgramCafeIdRsp(
    val data: GetMiniProgramCafeIdData,
    override val rtn: Int,
    override val msg: String
) : BaseRsp
