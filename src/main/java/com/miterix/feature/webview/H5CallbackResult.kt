/*
 * Lists every outcome H5CallbackParser can produce, so callers can handle them in an exhaustive
 * when. Payload cases pass the JSON value on undecoded. Unknown keeps the original string and any
 * type number that was read.
 */
package com.miterix.feature.webview

import com.google.gson.JsonElement

sealed interface H5CallbackResult {
    data class Recharge(val value: JsonElement?) : H5CallbackResult
    data class BuyTimePackage(val value: JsonElement?) : H5CallbackResult
    data class CreateMember(val value: JsonElement?) : H5CallbackResult
    data object Back : H5CallbackResult
    data object CountdownBack : H5CallbackResult
    data class ActivateUser(val value: JsonElement?) : H5CallbackResult
    data class NewMemberSuccess(val value: JsonElement?) : H5CallbackResult
    data class Unknown(val type: Int?, val rawJson: String) : H5CallbackResult
}
