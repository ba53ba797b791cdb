/*
 * Two String helpers. One parses JSON with the global Gson and a reified TypeToken, so generic
 * types such as lists keep their element type. The other trims a string to a byte budget without
 * splitting a character.
 */
package com.miterix.shared.utils

import com.valvora.sikcore.extension.getGlobalGson
import com.google.gson.reflect.TypeToken
import java.nio.charset.Charset

inline fun <reified T> String.fromJson(): T {
    return getGlobalGson().fromJson<T>(this, object : TypeToken<T>() {}.type)
}

/**
 * 更可靠的字节数限制截取（避免多字节字符被拆分）
 */
fun String.takeMaxBytesAsString(maxBytes: Int = 50, charset: Charset = Charsets.UTF_8): String {
    if (isEmpty()) return this
    val result = StringBuilder()
    var currentBytes = 0

    for (char in this) {
        val charBytes = char.toString().toByteArray(charset).size
        // The loop stops at the first character that would exceed the limit. For example, with a
        // limit of 5 and two 3-byte UTF-8 characters, only the first is kept.
        if (currentBytes + charBytes > maxBytes) break

        result.append(char)
        currentBytes += charBytes
    }

    return result.toString()
}
