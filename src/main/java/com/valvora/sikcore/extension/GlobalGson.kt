package com.valvora.sikcore.extension

import com.google.gson.Gson

/**
 * 取得 [globalGson]（与属性分属不同文件，避免 JVM 方法名 getGlobalGson 冲突）
 */
fun getGlobalGson(): Gson = globalGson
