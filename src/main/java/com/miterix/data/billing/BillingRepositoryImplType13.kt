/*
 * Gson type token that keeps BaseRsp<BarIdBody> intact at runtime, despite generic erasure.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.BarIdBody
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType13 : TypeToken<BaseRsp<BarIdBody>>()
