/*
 * Byte-level helpers for hex text, concatenation, slicing, checksums and 4-byte integer packing.
 * Each function that returns an array allocates a new one and leaves its input unchanged. Each
 * endian pair is an inverse pair: toBytesBE followed by toIntBE returns the original Int, and the
 * same holds for the LE pair.
 */
package com.miterix.shared.utils

import java.util.zip.CRC32

fun ByteArray.toHex(lowercase: Boolean = false): String {
    val chars = if (lowercase) "0123456789abcdef" else "0123456789ABCDEF"
    val out = CharArray(size * 2)
    for (i in indices) {
        val b = this[i].toInt()
        // toInt sign-extends, so the nibble mask after ushr is needed; byte -1 gives hi=15 and
        // lo=15, which is "FF".
        val hi = (b ushr 4) and 0xF
        val lo = b and 0xF
        out[i * 2] = chars[hi]
        out[i * 2 + 1] = chars[lo]
    }
    return String(out)
}

fun String.hexToBytes(): ByteArray {
    require(length % 2 == 0) { "Hex string length must be even" }
    val out = ByteArray(length / 2)
    var i = 0
    var j = 0
    while (i < out.size) {
        // j walks two characters per output byte; if either character fails to parse in radix 16,
        // require throws IllegalArgumentException.
        val hi = this[j].digitToIntOrNull(16)
        val lo = this[j + 1].digitToIntOrNull(16)
        require(hi != null && lo != null) { "Invalid hex string" }
        out[i] = ((hi shl 4) or lo).toByte()
        i++
        j += 2
    }
    return out
}

operator fun ByteArray.plus(other: ByteArray): ByteArray {
    val result = ByteArray(size + other.size)
    System.arraycopy(this, 0, result, 0, size)
    System.arraycopy(other, 0, result, size, other.size)
    return result
}

fun ByteArray.sliceFast(start: Int, end: Int): ByteArray {
    // end is exclusive and start == end yields an empty array; [1,2,3].sliceFast(1, 3) gives
    // [2,3].
    require(start in 0..size && end in start..size) { "Invalid slice range" }
    val result = ByteArray(end - start)
    System.arraycopy(this, start, result, 0, result.size)
    return result
}

fun ByteArray.crc16(): Int {
    // Reflected CRC-16 with polynomial 0xA001, initial value 0xFFFF and no final XOR; the result
    // stays in 0..0xFFFF.
    var crc = 0xFFFF
    for (b in this) {
        crc = crc xor (b.toInt() and 0xFF)
        repeat(8) {
            if ((crc and 0x1) != 0) {
                crc = (crc ushr 1) xor 0xA001
            } else {
                crc = crc ushr 1
            }
        }
    }
    return crc
}

fun ByteArray.crc32(): Long {
    val crc = CRC32()
    crc.update(this)
    // The CRC32 value is an unsigned 32-bit number, so it comes back as a Long.
    return crc.value
}

fun ByteArray.toIntBE(): Int {
    require(size >= 4) { "ByteArray too short for Int conversion" }
    // Infix calls bind left to right, so each term is (byte and 0xFF) shl n; only the first four
    // bytes are read.
    return (this[0].toInt() and 0xFF shl 24) or
           (this[1].toInt() and 0xFF shl 16) or
           (this[2].toInt() and 0xFF shl 8) or
           (this[3].toInt() and 0xFF)
}

fun Int.toBytesBE(): ByteArray {
    return byteArrayOf(
        (this ushr 24).toByte(),
        (this ushr 16).toByte(),
        (this ushr 8).toByte(),
        this.toByte()
    )
}

fun ByteArray.toIntLE(): Int {
    require(size >= 4) { "ByteArray too short for Int conversion" }
    return (this[3].toInt() and 0xFF shl 24) or
           (this[2].toInt() and 0xFF shl 16) or
           (this[1].toInt() and 0xFF shl 8) or
           (this[0].toInt() and 0xFF)
}

fun Int.toBytesLE(): ByteArray {
    return byteArrayOf(
        this.toByte(),
        (this ushr 8).toByte(),
        (this ushr 16).toByte(),
        (this ushr 24).toByte()
    )
}

// 调试
fun ByteArray.dump(): String {
    // %02X turns a negative Byte into its unsigned value, so -1 prints as FF.
    return this.joinToString(" ") { v->String.format("%02X", v) }
}
