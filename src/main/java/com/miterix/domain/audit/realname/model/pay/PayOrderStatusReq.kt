/*
 * Status query whose serialNo defaults to the GlobalSDK machine ID, else an empty string.
 */
package com.miterix.domain.audit.realname.model.pay

import com.miterix.domain.utils.sdk.GlobalSDK

data class PayOrderStatusReq(
    val serialNo:String=GlobalSDK.sdkUtils.getMachineId()?:"",
    val payType:Int?,
    val orderId:String?,
    val idCard:String?=null,
    val idType:Int?=null)
