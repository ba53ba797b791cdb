/*
 * Converts billing flow records into DownModel entities field by field, with a variant that maps a
 * nullable list.
 */
package com.miterix.domain.billing.model.mapper

import com.miterix.domain.billing.model.query.FlowInfo
import com.miterix.domain.entity.DownModel

fun FlowInfo.toDownModel(): DownModel {
    val model = DownModel()
    model.flow_time = flowTime
    model.flow_desc = flowDesc
    model.flow_type = flowType
    // Narrowed with toInt() because the entity field is set from an Int.
    model.flow_timestamp = flowTimestamp.toInt()
    model.pay_type = payType
    model.amount = amount
    model.reward = reward
    model.order_id = orderId
    model.order_from = orderFrom
    return model
}

/**
 * A null list yields null, not an empty list.
 */
fun List<FlowInfo>?.toDownModelList(): List<DownModel>? = this?.map { it.toDownModel() }
