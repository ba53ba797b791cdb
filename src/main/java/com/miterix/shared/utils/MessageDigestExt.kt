/*
 * Hashes a string's UTF-8 bytes with MD5 and returns uppercase hex, or an empty string for null or
 * empty input.
 */
package com.miterix.shared.utils

import com.valvora.sikencrypt.MessageDigestTypes
import com.valvora.sikencrypt.MessageDigestUtils

fun String?.md5Hex(): String {
    if (this.isNullOrEmpty()) return ""
    return MessageDigestUtils.getMode(MessageDigestTypes.MD5)
        .digestToHex(this.toByteArray())
        .uppercase()
}
