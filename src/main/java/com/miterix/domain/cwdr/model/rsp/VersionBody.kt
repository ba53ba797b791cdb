/*
 * Gson response body for a version entry, with the JSON "id" field read into versionId.
 */
package com.miterix.domain.cwdr.model.rsp

import com.google.gson.annotations.SerializedName

data class VersionBody(
    @SerializedName("id")
    val versionId: String = "",
    val version: String = "",
    val type: String = "",
    val create_time: String = "",
    val url: String = "",
    val bas: String = ""
)
