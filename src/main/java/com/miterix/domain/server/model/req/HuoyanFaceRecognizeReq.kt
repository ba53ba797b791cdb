/*
 * Immutable request payload carrying an ID number, a name and an ID photo string.
 */
package com.miterix.domain.server.model.req

data class HuoyanFaceRecognizeReq(
    val number: String,
    val name:String,
    val idPhoto: String
)
