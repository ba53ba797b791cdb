/*
 * Adds a non-null RateInfoBody payload to the rtn and msg that BaseRsp requires.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

import com.miterix.data.billing.model.query.rsp.RateInfoBody

data class RateInfoRsp(
    override val rtn: Int,
    override val msg: String,
    val data: RateInfoBody
) : BaseRsp
