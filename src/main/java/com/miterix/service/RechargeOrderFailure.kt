/*
 * Marks the order failed, storing the given error text as its status; orderId must not be null.
 */
package com.miterix.service

import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp

/** 记录充值失败订单 */
internal suspend fun rechargeOrderFailure(model: CwdrWriteOffCardRsp, status: String?) {
  GlobalService.cwdrRecordService.changeOrderStatus(
    model.orderId!!,
    status,
    false,
  )
}
