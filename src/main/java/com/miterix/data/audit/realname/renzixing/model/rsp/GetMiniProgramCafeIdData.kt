/*
 * Holds the payload of a mini-program cafe ID response, carried by GetMiniProgramCafeIdRsp.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class GetMiniProgramCafeIdData(
    val id: String,
    val sCafeID: String,
    val sNbname: String,
    val iot_sn: String,
    val charge: Int?,
    val interval_time: Int,
    val vip_add: Int
)
