/*
 * A Gson TypeToken whose type is Any, used for the empty-array fallback after a transport failure.
 */
package com.valvora.siknet.http

import com.google.gson.reflect.TypeToken

internal class AsyncFailureArrayType : TypeToken<Any>()
