package com.miterix.data.billing

import com.google.gson.reflect.TypeToken

/**
 * @Description : parseBodyOrError 使用的解析类型
 */
class BillingRepositoryImplParseBodyOrErrorType : TypeToken<Any>()
