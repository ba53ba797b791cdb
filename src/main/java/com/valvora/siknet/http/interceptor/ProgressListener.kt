/*
 * Download progress callback: bytes so far, total length, finished flag.
 */
package com.valvora.siknet.http.interceptor

interface ProgressListener {
    fun update(bytesRead: Long, contentLength: Long, done: Boolean)
}
