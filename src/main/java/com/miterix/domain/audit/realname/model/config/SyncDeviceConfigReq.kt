package com.miterix.domain.audit.realname.model.config

import com.valvora.siknet.NetUtil
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * serialNo defaults to the machine id. certVerifyUrl is the address TianBo calls back with a
 * certificate to verify (Name, Code, Photo): the "/face" route of the local face server on port
 * 32110 at this device's IP.
 */
data class SyncDeviceConfigReq(
    val serialNo: String = GlobalSDK.sdkUtils.getMachineId() ?: "",
    val certVerifyUrl: String? = "http://${NetUtil.localIpAddress}:32110/face",
)
