/*
 * Raw bytes plus an optional content type; data-class equality compares the array by reference.
 */
package com.valvora.siknet.http

data class HttpBytesResult(val bytes: ByteArray, val contentType: String?)
