/*
 * A response carrying a nullable money amount together with the rtn and msg values that BaseRsp
 * requires.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class ThirdPartyActiveRsp(
    val money: Double?,
    override val rtn: Int,
    override val msg: String
) : BaseRsp
