/*
 * Request body whose SN defaults to GlobalSDK.sdkUtils.getMachineSN(), which is called on each
 * construction.
 */
package com.miterix.data.audit.realname.renzixing.model.req

import com.miterix.domain.utils.sdk.GlobalSDK

data class GetMiniProgramCafeIdReq(
    val SN: String = GlobalSDK.sdkUtils.getMachineSN()
)
