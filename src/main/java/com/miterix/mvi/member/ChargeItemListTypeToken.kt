/*
 * Subclassing TypeToken keeps List<ChargeItemModel> as a runtime generic type for Gson.
 */
package com.miterix.mvi.member

import com.google.gson.reflect.TypeToken
import com.miterix.domain.entity.ChargeItemModel

@PublishedApi
internal class ChargeItemListTypeToken : TypeToken<List<ChargeItemModel>>()
