package com.miterix.data.cwdr.model.req

/**
 * Form fields of Android/getQR, one per property.
 */
data class CwdrGetChargeQrReq(
    val amount: Double?,
    val authCode: String?,
    val idCard: String,
    val cardType: String,
    val data: String,
    val machineId: String,
    val name: String,
    val reward: Double?,
    val ruleId: String,
    val style: String,
    val type: String
)
