/*
 * Gives Gson the complete List<ChargeItemModel> type, which erasure would otherwise drop.
 */
package com.miterix.service.impl

import com.google.gson.reflect.TypeToken
import com.miterix.domain.entity.ChargeItemModel

class ChargeItemListTypeToken : TypeToken<List<ChargeItemModel>>()
