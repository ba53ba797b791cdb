package com.miterix.domain.cwdr.model.rsp

/**
 * updToken / saveLogin 返回的数据；token is sent as a header on later requests.
 */
data class CwdrUpdateTokenRsp(
    val token: String = ""
)
