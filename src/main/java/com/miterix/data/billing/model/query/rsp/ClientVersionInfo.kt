/*
 * Holds only a client_version string, matched to the same-named JSON key.
 */
package com.miterix.data.billing.model.query.rsp

data class ClientVersionInfo(
    val client_version: String
)
