/*
 * Holds a response's integer code, message and optional raw Param string.
 */
package com.miterix.data.audit.realname.chenshuo.model.rsp

internal data class ChsCommonRspDto(
    val Code: Int,
    val Msg: String,
    val Param: String? = null
)
