/*
 * A Gson TypeToken whose type is Any, used for the empty-object fallback when a response body is
 * not JSON.
 */
package com.valvora.siknet.http

import com.google.gson.reflect.TypeToken

internal class AsyncNonJsonObjectType : TypeToken<Any>()
