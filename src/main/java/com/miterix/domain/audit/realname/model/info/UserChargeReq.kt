/*
 * Holds idCard and barcode, and payMethodId falls back to "degree_1" when a caller leaves it out.
 */
package com.miterix.domain.audit.realname.model.info

data class UserChargeReq(
    val idCard: String,
    val barcode: String,
    val payMethodId: String = "degree_1"
)
