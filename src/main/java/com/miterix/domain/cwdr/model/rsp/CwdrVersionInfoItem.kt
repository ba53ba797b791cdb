/*
 * Describes one version entry as strings that default to empty.
 */
package com.miterix.domain.cwdr.model.rsp

import com.google.gson.annotations.SerializedName

/**
 * Gson reads the JSON key id into versionId, while the other fields use their own names as keys.
 */
data class CwdrVersionInfoItem(@SerializedName("id")
                               val versionId: String = "",
                               val version: String = "",
                               val type: String = "",
                               val create_time: String = "",
                               val url: String = "",
                               val bas: String = "")
