/*
 * Connects an OkHttp callback to a suspended coroutine by resuming the continuation with either a
 * parsed JSON value or an exception. Transport failures, non-2xx statuses and bodies that don't
 * look like JSON each become a NetException that is offered to
 * HttpUtils.globalNetExceptionHandler. When the handler returns true, the error is dropped and an
 * empty object, or an empty array if that parse throws, is returned in its place. A blank body
 * with a successful status gets the same empty fallback without consulting the handler.
 */
package com.valvora.siknet.http

import com.valvora.sikcore.extension.globalGson

import java.io.IOException

import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException
import kotlin.io.use

import kotlinx.coroutines.CancellableContinuation

import okhttp3.Call
import okhttp3.Callback
import okhttp3.Request
import okhttp3.Response

internal class HttpPostJsonAsyncCallback(
    private val request: Request,
    private val cont: CancellableContinuation<Any?>
) : Callback {
    override fun onFailure(call: Call, e: IOException) {
        val netException = NetException(request, e.message, e)
        // When the handler returns true, the failure is swallowed and the suspended caller
        // receives a fallback value instead of an exception.
        if (HttpUtils.globalNetExceptionHandler(request, netException)) {
            // Empty object as fallback, or an empty array if the target type is not an object
            val fallback = try {
                globalGson.fromJson<Any>("{}", AsyncFailureObjectType().type)
            } catch (_: Exception) {
                globalGson.fromJson<Any>("[]", AsyncFailureArrayType().type)
            }
            cont.resume(fallback)
            return
        }
        cont.resumeWithException(netException)
    }

    override fun onResponse(call: Call, response: Response) {
        // use closes the response, and its body with it, even when a branch below throws.
        response.use {
            try {
                // A missing body reads as an empty string, so a successful response with no body
                // falls into the blank branch.
                val responseText = it.body?.string().orEmpty()
                val parsed: Any? = when {
                    // For a status outside 200..299, such as 404, the message is built from the
                    // code and the body text; the handler then either supplies a fallback or the
                    // exception is thrown into the catch below.
                    !it.isSuccessful -> {
                        val e = NetException(request, buildHttpErrorMessage(it.code, responseText), null)
                        if (HttpUtils.globalNetExceptionHandler(request, e)) {
                            try {
                                globalGson.fromJson<Any>("{}", AsyncErrorObjectType().type)
                            } catch (_: Exception) {
                                globalGson.fromJson<Any>("[]", AsyncErrorArrayType().type)
                            }
                        } else {
                            throw e
                        }
                    }

                    // A 2xx response whose text is empty or only whitespace returns the fallback
                    // without calling the handler.
                    responseText.isBlank() -> {
                        try {
                            globalGson.fromJson<Any>("{}", AsyncBlankObjectType().type)
                        } catch (_: Exception) {
                            globalGson.fromJson<Any>("[]", AsyncBlankArrayType().type)
                        }
                    }

                    else -> {
                        val contentType = it.header("Content-Type").orEmpty()
                        // Either signal is enough. A text/plain body starting with "[" is still
                        // parsed, while a body of "OK" sent as text/plain is rejected.
                        val maybeJson = contentType.contains("json", true) ||
                            responseText.trimStart().startsWith("{") ||
                            responseText.trimStart().startsWith("[")
                        if (!maybeJson) {
                            val e = NetException(
                                request,
                                "Non-JSON response. Content-Type=$contentType, body=$responseText",
                                null
                            )
                            if (HttpUtils.globalNetExceptionHandler(request, e)) {
                                try {
                                    globalGson.fromJson<Any>("{}", AsyncNonJsonObjectType().type)
                                } catch (_: Exception) {
                                    globalGson.fromJson<Any>("[]", AsyncNonJsonArrayType().type)
                                }
                            } else {
                                throw e
                            }
                        } else {
                            // If the JSON is malformed, Gson throws here, and the caller is
                            // resumed with that exception.
                            globalGson.fromJson<Any>(responseText, AsyncBodyType().type)
                        }
                    }
                }
                cont.resume(parsed)
            } catch (e: Throwable) {
                // Catches anything thrown in the branches, including the rethrown NetExceptions,
                // so errors reach the suspended caller instead of escaping onResponse.
                cont.resumeWithException(e)
            }
        }
    }
}
