package com.valvora.sikcore.extension

import com.google.gson.Gson
import com.google.gson.GsonBuilder

/**
 * 全局 Gson（不转义 HTML 字符，如 = < > 原样输出）
 */
val globalGson: Gson by lazy { GsonBuilder().disableHtmlEscaping().create() }

/**
 * 对象转 JSON 字符串
 */
fun Any?.toJson(): String = globalGson.toJson(this)
