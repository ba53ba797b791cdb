/*
 * Reports an open outcome as a success flag plus an optional Throwable.
 */
package com.valvora.comm

interface OpenCallback {
    fun onResult(success: Boolean, error: Throwable?)
}
