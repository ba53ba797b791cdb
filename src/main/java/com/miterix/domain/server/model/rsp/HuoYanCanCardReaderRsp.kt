/*
 * Response holding one flag, which defaults to false when the caller omits it.
 */
package com.miterix.domain.server.model.rsp

data class HuoYanCanCardReaderRsp(
    val canCardReader: Boolean = false,
)
