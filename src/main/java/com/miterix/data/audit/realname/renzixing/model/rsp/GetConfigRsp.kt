/*
 * Gson maps a config reply's rtn, msg, sNbid and data list from JSON.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

import com.google.gson.annotations.SerializedName

/**
 * SerializedName pins each JSON key, so renaming a property keeps parsing intact.
 */
data class GetConfigRsp(
    @SerializedName("rtn")
    override val rtn: Int,
    @SerializedName("msg")
    override val msg: String,
    @SerializedName("sNbid")
    val sNbid: String,
    @SerializedName("data")
    val data: List<ConfigData>
) : BaseRsp
