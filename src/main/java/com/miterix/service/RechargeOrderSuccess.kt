/*
 * Marks the order as recharge succeeded; throws if the order id is null.
 */
package com.miterix.service

import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp

/** 记录充值成功 */
internal suspend fun rechargeOrderSuccess(model: CwdrWriteOffCardRsp) {
  GlobalService.cwdrRecordService.changeOrderStatus(
    model.orderId!!,
    "充值成功",
    true,
  )
}
