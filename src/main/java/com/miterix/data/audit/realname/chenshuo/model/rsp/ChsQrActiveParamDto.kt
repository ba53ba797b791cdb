package com.miterix.data.audit.realname.chenshuo.model.rsp

/**
 * IDNO and Name are required; LivePhoto defaults to null when absent.
 */
internal data class ChsQrActiveParamDto(
    val IDNO: String,
    val Name: String,
    // 活体照片生效时候有
    val LivePhoto: String? = null
)
