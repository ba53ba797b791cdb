/*
 * Copies a domain phone business event request into the data-layer request.
 */
package com.miterix.data.billing.model.query.req

import com.miterix.domain.billing.model.query.PhoneBusinessEventReq

/**
 * Arguments are positional, so their order must match the constructor's parameter order.
 */
fun PhoneBusinessEventReq.toDataReq() = BillingPhoneBusinessEventReq(
    eventType, createType,
    idName, idCode, idType, country, nation, address,
    phoneNumber, phoneAuth, openType,
    eventReason, sex, requestType
)
