/*
 * Holds one nullable bar ID string used in billing queries.
 */
package com.miterix.domain.billing.model.query

data class BarIdInfo(val barId: String?)
