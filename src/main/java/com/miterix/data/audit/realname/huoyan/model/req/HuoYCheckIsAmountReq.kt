/*
 * Immutable data class carrying identiCard, phone and userName; equality and hashCode compare all
 * three.
 */
package com.miterix.data.audit.realname.huoyan.model.req

data class HuoYCheckIsAmountReq(
    val identiCard: String,
    val phone: String,
    val userName: String
)
