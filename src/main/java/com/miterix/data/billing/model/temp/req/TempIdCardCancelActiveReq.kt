/*
 * Request carrying just the non-null card_id of the card to cancel.
 */
package com.miterix.data.billing.model.temp.req

data class TempIdCardCancelActiveReq(
    val card_id: String,
)
