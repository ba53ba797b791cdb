/*
 * Holds an optional list of ad items, which defaults to null.
 */
package com.miterix.domain.cwdr.model.rsp

import com.miterix.domain.entity.AdItemModel

data class CwdrAdRsp(
    val ads: List<AdItemModel>? = null
)
