/*
 * Carries a required fallback host and port, neither of them nullable nor defaulted.
 */
package com.miterix.domain.cwdr.model.rsp

data class CwdrDnsFallbackChangeRsp(
    val fallbackHost : String ,
    val fallbackPort : Int
)
