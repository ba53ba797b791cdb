/*
 * Holds the fields of a member activation request; only idCard is required, and every other field
 * defaults to null.
 */
package com.miterix.domain.billing.model.member

/**
 * As a data class, equality and copy cover every constructor property, so two requests with the
 * same values compare equal.
 */
data class MemberActivateReq(
    val activeComputer: String? = null,
    val areaDesc: String? = null,
    val fixedId: String? = null,
    val depositFee: Double? = null,
    val comType: Long? = null,
    val payType: Long? = null,
    val feeType: Long? = null,
    val cardInputType: Long? = null,
    val confirmType: Int? = null,
    val idPhoto: String? = null,
    val realPhoto: String? = null,
    val userName: String? = null,
    val userPassword: String? = null,
    val idType: Int? = null,
    val idCard: String,
    val memberLevel: String? = null,
    val phoneNumber: String? = null,
    val overage: Double? = null,
    val reward: Double? = null,
    val usableIntegral: Long? = null,
    val nation: String? = null,
    val useShunwangPay: Long? = null
)
