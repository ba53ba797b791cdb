/*
 * Byte channel contract: open and close, a suspending send with an optional timeout, and callbacks
 * for incoming bytes and open results.
 */
package com.valvora.comm

interface CommChannel {
    val id: String
    val isOpen: Boolean
    fun open()
    fun close()
    suspend fun send(bytes: ByteArray, timeoutMs: Int? = null): Int
    fun setReceiver(receiver: CommReceiver?)
    fun setOpenCallback(callback: OpenCallback)
}
