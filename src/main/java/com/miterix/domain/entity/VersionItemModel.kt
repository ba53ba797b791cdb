/*
 * Version entry read through Gson. The JSON key id fills versionId, and absent fields keep their
 * empty-string defaults.
 */
package com.miterix.domain.entity

import com.google.gson.annotations.SerializedName

data class VersionItemModel(
  @SerializedName("id")
  val versionId: String = "",
  val version: String = "",
  val type: String = "",
  val create_time: String = "",
  val url: String = "",
  val bas: String = ""
)
