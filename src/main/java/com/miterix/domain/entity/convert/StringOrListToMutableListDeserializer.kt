/*
 * Gson deserializer that accepts a field arriving either as an array of objects or as some other
 * JSON shape, and always returns a mutable list of OperationModel.FixedRateVip. An array is mapped
 * element by element into new FixedRateVip instances, and every other shape yields an empty list.
 */
package com.miterix.domain.entity.convert

import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.valvora.alogx.ALog
import com.miterix.domain.entity.OperationModel
import java.lang.reflect.Type

/**
 * List class的转换类
 */
class StringOrListToMutableListDeserializer : JsonDeserializer<List<OperationModel.FixedRateVip>> {
    override fun deserialize(json: JsonElement, typeOfT: Type, context: JsonDeserializationContext): List<OperationModel.FixedRateVip> {
        ALog.i("开始解析数据:$json")
        return when {
            json.isJsonArray -> {
                ALog.i("是数组")
                // 当 JSON 是数组时，解析为 List<T>
                val jsonArray = json.asJsonArray
                jsonArray.map {
                    val jsonObject = it.asJsonObject
                    ALog.i("item:$it")
                    val fixedRateVip = OperationModel.FixedRateVip()
                    // Each array element must be a JSON object holding fixed_id, fixed_name and
                    // fixed_type as primitives, and fixed_type must parse as an int, otherwise
                    // Gson throws during the read.
                    fixedRateVip.fixed_id = jsonObject.getAsJsonPrimitive("fixed_id").asString
                    fixedRateVip.fixed_name = jsonObject.getAsJsonPrimitive("fixed_name").asString
                    fixedRateVip.fixed_type = jsonObject.getAsJsonPrimitive("fixed_type").asInt
                    return@map fixedRateVip
                }.toMutableList()
            }
            // A non-empty string such as "abc" or a number does not match here and falls to the
            // else branch, so it also yields an empty list.
            json.isJsonPrimitive && json.asString.isEmpty() -> {
                ALog.i("是空字符串")
                // 当 JSON 是空字符串时，返回空列表
                mutableListOf()
            }
            json.isJsonNull -> {
                ALog.i("是null")
                // 当 JSON 是 null 时，返回空列表
                mutableListOf()
            }
            else -> {
                // JSON objects such as {} and non-empty primitives end up here.
                ALog.i("是其他")
                // 其他情况，返回空列表
                mutableListOf()
            }
        }
    }
}
