/*
 * BaseRsp response adding a nullable money value, so callers must handle its absence.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class BrushIdCardRsp(
    val money: Double?,
    override val rtn: Int,
    override val msg: String
) : BaseRsp
