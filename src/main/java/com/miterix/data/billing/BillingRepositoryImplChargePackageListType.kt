package com.miterix.data.billing

import com.google.gson.reflect.TypeToken
import com.miterix.data.billing.model.query.rsp.ChargePackageBody

/**
 * @Description : 用于解析计费套餐数据类型
 */
class BillingRepositoryImplChargePackageListType : TypeToken<List<ChargePackageBody>>()
