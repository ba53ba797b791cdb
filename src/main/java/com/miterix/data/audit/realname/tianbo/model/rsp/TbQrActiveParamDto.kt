/*
 * Identity parameters: IDNO is keyed by its own field name, while name and livePhoto use annotated
 * keys.
 */
package com.miterix.data.audit.realname.tianbo.model.rsp

import com.google.gson.annotations.SerializedName

internal data class TbQrActiveParamDto(
    val IDNO: String,
    @SerializedName("Name") val name: String,
    @SerializedName("LivePhoto") val livePhoto: String? = null
)
