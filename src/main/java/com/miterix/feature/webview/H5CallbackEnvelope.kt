/*
 * Gson decodes the web callback JSON into this; absent keys stay null.
 */
package com.miterix.feature.webview

import com.google.gson.JsonElement

internal data class H5CallbackEnvelope(
    val type: Int?,
    val value: JsonElement?,
)
