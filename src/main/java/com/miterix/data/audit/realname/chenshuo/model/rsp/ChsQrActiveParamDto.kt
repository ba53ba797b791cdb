/*
 * Holds an identity number, a name and an optional live photo for QR activation.
 */
package com.miterix.data.audit.realname.chenshuo.model.rsp

import com.google.gson.annotations.SerializedName

internal data class ChsQrActiveParamDto(
    val IDNO: String,
    @SerializedName("Name") val name: String,
    // 活体照片生效时候有
    @SerializedName("LivePhoto") val livePhoto: String? = null
)
