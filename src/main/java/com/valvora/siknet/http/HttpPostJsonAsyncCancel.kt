/*
 * Cancels the wrapped OkHttp call when invoked; the (Throwable?) -> Unit shape fits a cancellation
 * handler, and the cause is ignored.
 */
package com.valvora.siknet.http

import okhttp3.Call

internal class HttpPostJsonAsyncCancel(private val call: Call) : (Throwable?) -> Unit {
    override fun invoke(cause: Throwable?) {
        call.cancel()
    }
}
