/*
 * Gson type token that keeps BaseRsp<String> readable at runtime for parsing.
 */
package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.domain.billing.model.common.BaseRsp

class BillingRepositoryImplType7 : TypeToken<BaseRsp<String>>()
