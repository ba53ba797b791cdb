package com.miterix.data.audit.realname.tianbo.model.rsp

/**
 * OrderId is always required, but QRCode defaults to null and may be absent.
 */
internal data class TbGenOrderRspDto(
    val Code: Int,
    val Msg: String,
    val OrderId: String,
    val QRCode: String? = null
)
