package com.miterix.data.audit.realname.renzixing

import com.google.gson.reflect.TypeToken

/**
 * 数据类型转换
 */
class RefundMoneyMapTypeToken2 : TypeToken<Map<String, Any>>()
