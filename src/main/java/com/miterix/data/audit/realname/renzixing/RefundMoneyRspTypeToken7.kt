package com.miterix.data.audit.realname.renzixing

import com.google.gson.reflect.TypeToken
import com.miterix.data.audit.realname.renzixing.model.rsp.RefundMoneyRsp

/**
 * 数据类型转换
 */
class RefundMoneyRspTypeToken7 : TypeToken<RefundMoneyRsp>()
