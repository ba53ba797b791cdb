/*
 * Immutable data-class request carrying the inputs for activating a temporary card.
 */
package com.miterix.domain.billing.model.temp

/**
 * Only userName and idCard are non-null; idType, depositFee and the four Long codes have no
 * default, so callers must pass them, even as null.
 */
data class TempCardActivateReq(
    val userName: String,
    val idCard: String,
    val idType: Int?,
    val phoneNumber: String? = null,
    val depositFee: Double?,
    val activeComputer: String? = null,
    val areaDesc: String? = null,
    val fixedId: String? = null,
    val comType: Long?,
    val payType: Long?,
    val feeType: Long?,
    val cardInputType: Long?,
    val confirmType: Int? = null,
    val idPhoto: String? = null,
    val realPhoto: String? = null,
    val nation: String? = null,
    val useShunwangPay: Long? = null
)
