package com.miterix.data.audit.realname.tianbo.model.req

import com.google.gson.annotations.SerializedName

/**
 * SyncConfigRequest body: the device account and the URL TianBo calls back for certificate checks.
 */
internal data class TbSyncConfigReqDto(
    @SerializedName("Account")
    val account: String,
    @SerializedName("RequestUrl")
    val requestUrl: String,
)
