package com.miterix.data.audit.realname.tianbo.model.rsp

/**
 * Param defaults to null, so a caller must handle a response that carries only Code and Msg.
 */
internal data class TbCommonRspDto(
    val Code: Int,
    val Msg: String,
    val Param: String? = null
)
