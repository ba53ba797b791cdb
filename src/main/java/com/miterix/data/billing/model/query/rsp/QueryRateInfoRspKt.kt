/*
 * Maps each JsonArray element, in order, to an AreaRateInfoItem built from its fixed_id,
 * fixed_name and fixed_type fields.
 */
@file:JvmName("QueryRateInfoRspKt")

package com.miterix.data.billing.model.query.rsp

import com.google.gson.JsonArray
import com.miterix.domain.billing.model.query.AreaRateInfoItem

fun JsonArray.toAreaRateInfoItem(): List<AreaRateInfoItem> {
    return this.map {
        // A non-object element throws here, failing the whole list.
        val jsonObject = it.asJsonObject
        AreaRateInfoItem(
            jsonObject.getAsJsonPrimitive("fixed_id").asString,
            jsonObject.getAsJsonPrimitive("fixed_name").asString,
            jsonObject.getAsJsonPrimitive("fixed_type").asInt,
        )
    }
}
