/*
 * Pairs a code and msg with nullable data, and does not implement BaseRsp.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

import com.miterix.domain.audit.realname.model.pay.GetPeriodSettingByUserRsp

data class PaiboGetPeriodSettingByUserRsp(
    val code: Int,
    val msg: String,
    val data: GetPeriodSettingByUserRsp?,
)
