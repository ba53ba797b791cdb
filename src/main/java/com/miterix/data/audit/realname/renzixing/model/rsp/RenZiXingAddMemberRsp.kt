/*
 * Adds a nullable money amount to BaseRsp's rtn and msg.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class RenZiXingAddMemberRsp(
    val money: Double?,// 保证金金额
    override val rtn: Int,
    override val msg: String
) : BaseRsp {}
