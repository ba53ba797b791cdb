/*
 * Gson maps each JSON field named in @SerializedName onto its property, so JSON "Id" fills id.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

import com.google.gson.annotations.SerializedName

data class ConfigData(
    @SerializedName("Id") val id: Int,
    @SerializedName("sNbid") val sNbid: String,
    @SerializedName("sSection") val sSection: String,
    @SerializedName("sKey") val sKey: String,
    @SerializedName("sVal") val sVal: String,
)
