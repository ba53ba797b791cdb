/*
 * Response with a live photo string, a pass flag and a message; every field has a default, so a
 * no-argument instance is valid.
 */
package com.miterix.domain.server.model.rsp

data class HuoyanFaceRecognizeRsp(
    val livePhoto: String = "",
    val pass: Boolean = false,
    val msg: String = "",
)
