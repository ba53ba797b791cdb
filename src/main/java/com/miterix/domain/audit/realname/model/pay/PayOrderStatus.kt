/*
 * Seven order states, running from SUCCESS and FAIL through WAITING to UNKNOWN.
 */
package com.miterix.domain.audit.realname.model.pay

enum class PayOrderStatus {
    SUCCESS,
    FAIL,
    VERIFY_FAIL,
    TIMEOUT,
    WAITING,
    CANCEL,
    UNKNOWN
}
