/*
 * Same fields as the face-recognize request, plus a live photo string and a nation.
 */
package com.miterix.domain.server.model.req

data class HuoyanVerifyResultReq(
    val number: String,
    val name:String,
    val idPhoto: String,
    val livePhoto: String,
    val nation:String
)
