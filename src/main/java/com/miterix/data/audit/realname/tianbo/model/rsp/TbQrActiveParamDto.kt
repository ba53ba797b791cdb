package com.miterix.data.audit.realname.tianbo.model.rsp

/**
 * LivePhoto defaults to null and may be missing, while IDNO and Name are always required.
 */
internal data class TbQrActiveParamDto(
    val IDNO: String,
    val Name: String,
    val LivePhoto: String? = null
)
