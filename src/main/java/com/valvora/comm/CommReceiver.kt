/*
 * Callback taking a byte array slice given by offset and length; lambdas can implement it.
 */
package com.valvora.comm

fun interface CommReceiver {
    fun onBytesReceived(data: ByteArray, offset: Int, length: Int)
}
