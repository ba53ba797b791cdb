/*
 * Sends a member recharge for the written-off card, then settles the outcome according to whether
 * the push type is "cancel". A null-or-empty reply is treated as success and "重复订单" as an
 * already-recorded success. Any other reply is treated as an error message. Non-cancel pushes
 * update the local order status on the IO thread through the success, duplicate or failure
 * helpers. Cancel pushes report the outcome with uptCardRechargeRet instead.
 */
package com.miterix.service

import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.cwdr.model.req.CwdrCardRechargeRetReq
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp
import com.miterix.domain.entity.PushModel

/**
 * 有卡业务充值流程
 *
 * @param model 充值信息
 */
internal suspend fun rechargeFlow(model: CwdrWriteOffCardRsp, pushModel: PushModel<*>) {
  val memberRechargeRes =
    GlobalService.operationService.memberRecharge(
      MemberRechargeReq(
        model.idCard.toString(),
        model.orderId.toString(),
        if (pushModel.type != "cancel") "再充值" else "消费券",
        if (pushModel.type == "cancel") "消费券"
        else "再充值",
        model.amount.toString().toDouble(),
        model.reward.toString().toDouble(),
        1,
      )
    )
  if (memberRechargeRes.isNullOrEmpty()) { // 成功调用
    if (pushModel.type != "cancel") {
      ThreadUtils.runOnIO {
        // 充值成功，上报
        rechargeOrderSuccess(model)
      }
    } else {
      GlobalService.operationService.uptCardRechargeRet(
        CwdrCardRechargeRetReq(
          0,
          "充值成功",
          model.orderId.toString(),
        )
      )
    }
  } else if (memberRechargeRes == "重复订单") { // 重复订单
    if (pushModel.type != "cancel") {
      ThreadUtils.runOnIO {
        rechargeOrderDuplicate(model)
      }
    } else {
      GlobalService.operationService.uptCardRechargeRet(
        CwdrCardRechargeRetReq(
          0,
          "充值成功",
          model.orderId.toString(),
        )
      )
    }
  } else { // 调用接口出错
    if (pushModel.type != "cancel") {
      ThreadUtils.runOnIO {
        rechargeOrderFailure(
          model,
          memberRechargeRes,
        )
      }
    } else {
      // Only this branch reports code 1; the reply text is sent as the reason.
      GlobalService.operationService.uptCardRechargeRet(
        CwdrCardRechargeRetReq(
          1,
          memberRechargeRes ?: "",
          model.orderId.toString(),
        )
      )
    }
  }
}
