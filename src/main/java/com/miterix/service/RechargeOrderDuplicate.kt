/*
 * Marks a duplicate recharge order as succeeded; throws if the order id is null.
 */
package com.miterix.service

import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp

/** 重复订单，记录充值成功 */
internal suspend fun rechargeOrderDuplicate(model: CwdrWriteOffCardRsp) {
  GlobalService.cwdrRecordService.changeOrderStatus(
    model.orderId!!,
    "充值成功",
    true,
  )
}
