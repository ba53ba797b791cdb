/*
 * Wraps the required, non-null client version number as a string.
 */
package com.miterix.domain.billing.model.query

data class ClientVersionInfo(
    val clientVersion: String,//	客户端版本号
)
