package com.valvora.siknet.http

import com.google.gson.Gson
import com.google.gson.JsonObject

import java.net.URLEncoder

private val formatGson = Gson()

/**
 * 非 2xx 响应的异常信息，带状态码与响应体。
 */
fun buildHttpErrorMessage(code: Int, body: String?): String = "HTTP error. code=$code, body=${body.orEmpty()}"

/**
 * 参数编码为 "a=1&b=x%20y"（UTF-8）；值为 null 的参数编码为空串。
 */
fun encodeQuery(params: Map<String, *>): String =
    params.entries.joinToString("&") { (key, value) ->
        URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(value?.toString().orEmpty(), "UTF-8")
    }

@JvmName("encodeQueryOf")
fun Map<String, *>.encodeQuery(): String = encodeQuery(this)

/**
 * 对象按 Gson 的字段名展开为表单用的键值；null 字段不出现，嵌套对象/数组取其 JSON 文本。
 */
fun Any?.toMap(): Map<String, String> {
    if (this == null) return emptyMap()
    val tree = formatGson.toJsonTree(this)
    if (tree !is JsonObject) return emptyMap()
    val map = LinkedHashMap<String, String>()
    for ((key, value) in tree.entrySet()) {
        if (value.isJsonNull) continue
        map[key] = if (value.isJsonPrimitive) value.asString else value.toString()
    }
    return map
}
