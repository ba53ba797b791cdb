/*
 * Request model holding only a temporary ID card's card_id.
 */
package com.miterix.data.billing.model.temp.req

data class TempIdCardDownReq(
    val card_id: String
)
