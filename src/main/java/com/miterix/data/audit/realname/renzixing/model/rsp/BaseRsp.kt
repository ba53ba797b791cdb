/*
 * Shared rtn and msg contract that the response types here implement, except CreatePeriodOrderRsp.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

interface BaseRsp {
    val rtn: Int
    val msg: String
}
