package com.miterix.service

import com.google.gson.reflect.TypeToken
import com.miterix.domain.entity.ChargeItemModel

/**
 * 充值项目列表类型令牌
 */
internal class ChargeItemListToken : TypeToken<List<ChargeItemModel>>()
