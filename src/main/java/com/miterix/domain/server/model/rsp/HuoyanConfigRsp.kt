/*
 * Response holding one place identifier; because it has a default, the response can be built with
 * no arguments.
 */
package com.miterix.domain.server.model.rsp

data class HuoyanConfigRsp(
    val placeId: String = "",
)
