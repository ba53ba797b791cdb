package com.miterix.data.audit.realname.tianbo.model.rsp

/**
 * Every field is required and non-null with no defaults, so each must be supplied.
 */
internal data class TbSyncConfigRspDto(
    val Code: Int,
    val Msg: String,
    val VerifyFee: Double,
    val SimThreshold: Double,
    val QRControl: Int,
    val QRNeedPhoto: Boolean,
    val ReadNotFace: Boolean,
    val ScanNotFace: Boolean
)
