/*
 * Gson type token that keeps BaseRsp<ShiftInfoBody> intact at runtime despite erasure.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.ShiftInfoBody
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType19 : TypeToken<BaseRsp<ShiftInfoBody>>()
