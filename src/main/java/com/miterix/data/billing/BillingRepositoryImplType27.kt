/*
 * Gson type token for replies whose BaseRsp carries a Unit body.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType27 : TypeToken<BaseRsp<Unit>>()
