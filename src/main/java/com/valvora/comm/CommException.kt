/*
 * Closed set of channel failures; each subtype builds its message from the channel id, and open
 * and transport failures also keep a numeric code.
 */
package com.valvora.comm

sealed class CommException(message: String) : RuntimeException(message) {
    class OpenFailed(id: String, val code: Long) : CommException("Failed to open channel $id, code=$code")
    class WriteTimeout(id: String) : CommException("Write timeout on channel $id")
    class NotOpen(id: String) : CommException("Channel $id is not open")
    class TransportError(id: String, val code: Int) : CommException("Transport error code=$code on channel $id")
}
