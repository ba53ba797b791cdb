/*
 * Holds only a cashier_version string, matched to the same-named JSON key.
 */
package com.miterix.data.billing.model.query.rsp

data class CashierVersionInfo(
    val cashier_version: String
)
