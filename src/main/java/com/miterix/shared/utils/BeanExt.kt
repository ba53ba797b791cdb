/*
 * Converts any value into a key-sorted TreeMap by round-tripping it through JSON with globalGson.
 */
package com.miterix.shared.utils

import com.google.gson.reflect.TypeToken
import com.valvora.sikcore.extension.globalGson
import java.util.TreeMap

fun <T> T.toSortedMap(): TreeMap<String, Any> {
    val mapType = object : TypeToken<Map<String, Any>>() {}.type
    val map: Map<String, Any> = globalGson.fromJson(globalGson.toJson(this), mapType)
    return TreeMap(map)
}
