package com.valvora.sikencrypt

/**
 * 加密异常，code 与 message 取自 [EncryptExceptionEnums]
 */
class EncryptException(val type: EncryptExceptionEnums) : Exception(type.message) {
    val code: Int get() = type.code
}
