package com.miterix.domain.entity

class DownModel {
    var flow_time = "" //时间格式
    var flow_desc = ""
    var flow_type=0//流水类型：1 充值，2 充值专属奖励，3 登陆专属奖励，4 充值赠送，5  充值/时间卡转换电子币
    var flow_timestamp = 0 //时间戳
    var pay_type:Int=0//支付类型：1 微信，2 支付宝
    var  amount= 0.0;//充值：充值金额，专属奖励：奖励金额，充值赠送，充值/时间卡转换电子币：赠送电子币
    var  reward= 0.0;//充值：奖励金额，其他：0
    var  order_id="";//订单id
    var  order_from="";//订单来源：0 手台，1公众号，2 pc，3 H5，4 统一充值，5 机台（包含优惠券充值），6 后台充值，7 抖音游戏，8 点卡充值，9 点卡转换电子币
    /**
     * Lists every field, so a new field must be added here too.
     */
    override fun toString(): String {
        return "DownModel(flow_time='$flow_time', flow_desc='$flow_desc', flow_type=$flow_type, flow_timestamp=$flow_timestamp, pay_type=$pay_type, amount=$amount, reward=$reward, order_id='$order_id', order_from='$order_from')"
    }
}
