/*
 * A Gson TypeToken whose type is Any, used as the target type when the async callback parses a
 * JSON body.
 */
package com.valvora.siknet.http

import com.google.gson.reflect.TypeToken

internal class AsyncBodyType : TypeToken<Any>()
