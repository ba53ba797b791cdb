/*
 * dictValue and dictLabel are read-only and start as empty strings.
 */
package com.miterix.domain.cwdr.model.rsp

class CwdrWriteOffCardTypeRsp {
    val dictValue: String = ""
    val dictLabel: String = ""
}
