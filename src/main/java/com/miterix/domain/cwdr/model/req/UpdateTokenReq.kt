package com.miterix.domain.cwdr.model.req

import com.miterix.domain.common.config.Config
import com.miterix.domain.utils.sdk.GlobalSDK

/**
 * 刷新 token 的参数：注册时保存的网吧编号与本机机器ID，each read at construction.
 */
data class UpdateTokenReq(
    val pubwin_id: String = Config.registerNum,
    val machineId: String = GlobalSDK.sdkUtils.getMachineId() ?: ""
)
