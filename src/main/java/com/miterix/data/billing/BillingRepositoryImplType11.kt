/*
 * Gson type token that keeps BaseRsp<List<ActiveUserInfoBody>> intact at runtime, despite generic
 * erasure.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.ActiveUserInfoBody
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType11 : TypeToken<BaseRsp<List<ActiveUserInfoBody>>>()
