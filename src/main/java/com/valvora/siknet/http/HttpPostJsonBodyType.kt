/*
 * A Gson TypeToken subclass with the type argument Any, giving a reusable runtime Type for
 * parsing.
 */
package com.valvora.siknet.http

import com.google.gson.reflect.TypeToken

internal class HttpPostJsonBodyType : TypeToken<Any>()
