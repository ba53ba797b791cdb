/*
 * Gson type token for BaseRsp with an untyped Any body.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType9 : TypeToken<BaseRsp<Any>>()
