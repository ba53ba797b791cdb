package com.miterix.data.billing.model.query.rsp

/**
 * Every parameter has a default, so a no-arg constructor exists and absent keys keep these
 * defaults.
 */
data class ChargePackageBody(
    var Encourage: MutableList<ChargePackageItemBody> = mutableListOf(),
    var MemLevel: String = "",
)
