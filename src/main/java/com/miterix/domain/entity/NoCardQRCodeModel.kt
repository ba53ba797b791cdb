package com.miterix.domain.entity

import java.io.Serializable

/**
 * Fields start at zero or null until they are filled in.
 */
class NoCardQRCodeModel : Serializable{
    var IsShow = 0
    var QRCode : String? = null
    var Price = 0f
    var TimeOut = 0
}
