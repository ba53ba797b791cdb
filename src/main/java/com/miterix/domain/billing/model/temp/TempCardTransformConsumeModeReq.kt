/*
 * Request holding cardId, fixedId and a Long feeType, sent to convert a temporary card to consume
 * mode.
 */
package com.miterix.domain.billing.model.temp

data class TempCardTransformConsumeModeReq(
    val cardId: String,
    val fixedId: String,
    val feeType: Long
)
