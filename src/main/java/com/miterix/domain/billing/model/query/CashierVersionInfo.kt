/*
 * Wraps the required, non-null cashier software version string for queries.
 */
package com.miterix.domain.billing.model.query

data class CashierVersionInfo(
    val cashierVersion: String,//	收银软件版本
)
