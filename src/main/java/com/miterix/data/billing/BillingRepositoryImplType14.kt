/*
 * Gson type token that keeps BaseRsp<List<FlowInfoBody>> intact at runtime despite erasure.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.FlowInfoBody
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType14 : TypeToken<BaseRsp<List<FlowInfoBody>>>()
