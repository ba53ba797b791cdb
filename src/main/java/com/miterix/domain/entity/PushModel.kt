/*
 * Generic message envelope whose payload goes in data; each instance reads machineId when it is
 * built, and that value may be null.
 */
package com.miterix.domain.entity

import com.miterix.domain.utils.sdk.GlobalSDK
import java.io.Serializable

/**
 * 功能描述：数据处理后的PushModel。
 */
class PushModel<T> : Serializable {
    var code = 0
    var data: T? = null   //最终有用数据的存放容器。
    var reqId = ""
    var msg = ""
    var type = ""           //事件类型
    var machineId: String? = GlobalSDK.sdkUtils.getMachineId()         //机器id
    var orderId = ""
    var from = ""

    constructor() {

    }

    /**
     * Every other field keeps its default.
     */
    constructor(reqId: String) {
        this.reqId = reqId
    }

}
