package com.miterix.data.audit.realname.renzixing

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.getGlobalGson
import com.valvora.sikcore.extension.toJson
import com.valvora.siknet.http.httpGet
import com.valvora.siknet.http.httpPostJson
import com.valvora.siknet.http.interceptor.DefaultHeaderInterceptor
import com.miterix.data.audit.realname.BaseAuditRealNameRepository
import com.miterix.data.audit.realname.renzixing.model.req.BrushIdCardReq
import com.miterix.data.audit.realname.renzixing.model.req.NotifyIotPayReq
import com.miterix.data.audit.realname.renzixing.model.req.RefundMoneyReq
import com.miterix.data.audit.realname.renzixing.model.rsp.NotifyIotPayRsp
import com.miterix.data.audit.realname.renzixing.model.rsp.RefundMoneyRsp
import com.miterix.data.audit.realname.renzixing.utils.RenZiXingSignUtils
import java.util.TreeMap

class RenZiXingAuditRealNameRepository : BaseAuditRealNameRepository() {
    /**
     * 存储身份证与订单号的对应关系
     * key: 身份证号码
     * value: 订单号
     * 用户退款
     */
    private val userIdCardOrderId = hashMapOf<String,String>()
    /**
     * 奖励金额 加钱
     */
    private  fun addRewardForPayType(brushIdCardReq: BrushIdCardReq) {
        // The reward notification carries only the card number from the swipe request.
        val notifyIotPayReq = NotifyIotPayReq(number = brushIdCardReq.number)
        val reqHeaderBuilder = DefaultHeaderInterceptor.headersForHost(RenZiXingApiUrls.currentHost())
        reqHeaderBuilder["Signature"] = RenZiXingSignUtils.getSignData(notifyIotPayReq.toJson())
        val rsp : NotifyIotPayRsp = RenZiXingApiUrls.NOTIFY_IOT_PAY.httpPostJson(notifyIotPayReq)
        ALog.i("奖励金额加钱结果:${rsp.toJson()}")
    }


    /**
     * 撤销订单时，将该身份证对应订单的金额退款给用户
     */
    private  fun refundMoney(brushIdCardReq: BrushIdCardReq){
        // 从存储的map中获取订单号
        val orderId = userIdCardOrderId[brushIdCardReq.number] ?: ""
        // A card number with no stored order maps to an empty string, so it is only logged and no
        // refund request is sent.
        if (orderId.isEmpty()){
            ALog.i("订单号为空")
            return
        }
        // The request starts without a sign, so the signature is computed only over the order
        // fields.
        val req = RefundMoneyReq(orderId)
        //获取签名：请求参数按字母顺序排序后计算签名
        val sign:String = RenZiXingSignUtils.getAlipayPaiboSign(
            TreeMap(
                getGlobalGson().fromJson<Map<String, Any>>(
                    getGlobalGson().toJson(req),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
            )
        )
        //设置签名
        val signedReq = req.copy(sign = sign)
        // The signed copy is flattened into a TreeMap the same way, so the query holds the sign
        // plus the same fields in alphabetical key order.
        val rsp : RefundMoneyRsp = RenZiXingApiUrls.REFUND_SELF_SERVICE.httpGet(
            TreeMap(
                getGlobalGson().fromJson<Map<String, Any>>(
                    getGlobalGson().toJson(signedReq),
                    object : TypeToken<Map<String, Any>>() {}.type
                )
            )
        )
        ALog.i("实名退款结果:${rsp.toJson()}")
    }

}
