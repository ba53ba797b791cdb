/*
 * Gson type token that keeps BaseRsp<DownMachineInfoBody> intact at runtime, despite generic
 * erasure.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.DownMachineInfoBody
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType16 : TypeToken<BaseRsp<DownMachineInfoBody>>()
