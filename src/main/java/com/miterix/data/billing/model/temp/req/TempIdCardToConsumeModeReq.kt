/*
 * Request model pairing a temporary card_id with a fixed_id and numeric fee_type.
 */
package com.miterix.data.billing.model.temp.req

data class TempIdCardToConsumeModeReq(
    val card_id: String,
    val fixed_id: String,
    val fee_type: Long
)
