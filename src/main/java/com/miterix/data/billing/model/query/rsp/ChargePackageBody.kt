/*
 * Lists charge items for one member level, read from capitalized JSON keys.
 */
package com.miterix.data.billing.model.query.rsp

import com.google.gson.annotations.SerializedName

data class ChargePackageBody(
    @SerializedName("Encourage") var encourage: MutableList<ChargePackageItemBody> = mutableListOf(),
    @SerializedName("MemLevel") var memLevel: String = "",
)
