/*
 * Holds recognised identity data. isEmpty is true when either name or number is empty, even if the
 * other fields are set.
 */
package com.miterix.domain.entity

class OcrResultData {

    var name: String = ""
    var number: String = ""
    var password: String = ""
    var phone: String = ""
    var type: Int = 111
    var avatar: String = ""

    fun isEmpty(): Boolean {
        return name.isEmpty() || number.isEmpty()
    }

}
