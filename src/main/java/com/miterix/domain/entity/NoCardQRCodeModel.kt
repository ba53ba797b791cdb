/*
 * Gson maps the capitalised JSON keys onto these fields. Missing keys leave the zero or null
 * defaults.
 */
package com.miterix.domain.entity

import com.google.gson.annotations.SerializedName
import java.io.Serializable

class NoCardQRCodeModel : Serializable{
    @SerializedName("IsShow") var isShow = 0
    @SerializedName("QRCode") var qrCode : String? = null
    @SerializedName("Price") var price = 0f
    @SerializedName("TimeOut") var timeOut = 0
}
