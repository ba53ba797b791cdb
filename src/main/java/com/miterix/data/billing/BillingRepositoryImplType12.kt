/*
 * Gson type token that keeps BaseRsp<List<UpMachineInfoBody>> intact at runtime, despite generic
 * erasure.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.UpMachineInfoBody
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType12 : TypeToken<BaseRsp<List<UpMachineInfoBody>>>()
