/*
 * Immutable query request holding a field value plus its card number type, which defaults to 1.
 */
package com.miterix.domain.billing.model.query

data class OfflineQueryReq(
    val fieldValue: String,
    /*卡号类型*/
    val fieldType: Long = 1
)
