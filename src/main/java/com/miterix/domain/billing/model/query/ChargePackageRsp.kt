/*
 * Pairs a mutable, initially empty list of charge package items with a member level.
 */
package com.miterix.domain.billing.model.query

data class ChargePackageRsp(
    var encourage: MutableList<ChargePackageItemRsp> = mutableListOf(),
    var memLevel: String = ""
)
