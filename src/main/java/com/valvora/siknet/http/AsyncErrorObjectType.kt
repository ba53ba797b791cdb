/*
 * A Gson TypeToken whose type is Any, used for the empty-object fallback after an HTTP error
 * status.
 */
package com.valvora.siknet.http

import com.google.gson.reflect.TypeToken

internal class AsyncErrorObjectType : TypeToken<Any>()
