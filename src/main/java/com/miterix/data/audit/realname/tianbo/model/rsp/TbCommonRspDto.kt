/*
 * Gson maps the capitalized JSON keys Code, Msg and Param onto this response; param may be null.
 */
package com.miterix.data.audit.realname.tianbo.model.rsp

import com.google.gson.annotations.SerializedName

internal data class TbCommonRspDto(
    @SerializedName("Code") val code: Int,
    @SerializedName("Msg") val msg: String,
    @SerializedName("Param") val param: String? = null
)
