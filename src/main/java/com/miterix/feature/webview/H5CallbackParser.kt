/*
 * Turns a JSON callback string from the web page into a typed H5CallbackResult. Gson first reads
 * it into H5CallbackEnvelope. The numeric type then picks the result case: the payload cases carry
 * the value element, and Back and CountdownBack carry nothing.
 */
package com.miterix.feature.webview

import com.google.gson.Gson

object H5CallbackParser {
    private val gson = Gson()

    fun parse(json: String): H5CallbackResult {
        // Malformed JSON makes Gson throw, and the input "null" decodes to null. Either way the
        // result is Unknown with a null type.
        val envelope = runCatching {
            gson.fromJson(json, H5CallbackEnvelope::class.java)
        }.getOrNull() ?: return H5CallbackResult.Unknown(type = null, rawJson = json)

        // A missing type, or an unmatched one such as 9, falls to Unknown, which keeps the raw
        // JSON for the caller.
        return when (envelope.type) {
            H5CallbackType.RECHARGE -> H5CallbackResult.Recharge(envelope.value)
            H5CallbackType.BUY_TIME_PACKAGE -> H5CallbackResult.BuyTimePackage(envelope.value)
            H5CallbackType.CREATE_MEMBER -> H5CallbackResult.CreateMember(envelope.value)
            H5CallbackType.BACK -> H5CallbackResult.Back
            H5CallbackType.COUNTDOWN_BACK -> H5CallbackResult.CountdownBack
            H5CallbackType.ACTIVATE_USER -> H5CallbackResult.ActivateUser(envelope.value)
            H5CallbackType.NEW_MEMBER_SUCCESS -> H5CallbackResult.NewMemberSuccess(envelope.value)
            else -> H5CallbackResult.Unknown(type = envelope.type, rawJson = json)
        }
    }
}
