/*
 * Holds a version reply: the response Head, server and encryption version strings, and optional
 * cashier and client versions with their lists.
 */
package com.miterix.data.billing.model.query.rsp

import com.miterix.domain.billing.model.common.Head

/**
 * Cashier and client versions and their lists are nullable, so callers must handle them being
 * absent.
 */
data class VersionInfoBody(
    val head: Head,
    val server_version: String,
    val server_product_version: String,
    val cashier_version: String?,
    val client_version: String?,
    val encrypt_version: String,
    val cashier_body: List<CashierVersionInfo>?,
    val client_body: List<ClientVersionInfo>?,
)
