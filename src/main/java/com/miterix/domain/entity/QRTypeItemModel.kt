/*
 * Pairs a QR type code with its name; with the defaults there is no type.
 */
package com.miterix.domain.entity

/**
 * 功能描述：二维码对应类型。
 */
open class QRTypeItemModel(
    qrTypr: Int = -1,               //二维码对应的类型，-1为不存在对应类型
    qrTypeName: String = ""
) {
    var QRType: Int = qrTypr
    var QRTypeName: String = qrTypeName
}
