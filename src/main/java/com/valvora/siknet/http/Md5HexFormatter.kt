/*
 * Formats one byte as two lowercase hex digits, for example 10 becomes "0a" and -1 becomes "ff",
 * suitable for joinToString.
 */
package com.valvora.siknet.http

internal val Md5HexFormatter: (Byte) -> CharSequence = { byte -> "%02x".format(byte) }
