/*
 * One period option with a day count, a Double price and a name.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class GetAreaPeriodSettingItem(
    val days: Int,
    val price: Double,
    val name: String
)
