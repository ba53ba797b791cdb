/*
 * A response carrying SearchUpBody records together with BaseRsp's rtn and msg.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

/**
 * If data is omitted, it defaults to an empty list rather than null.
 */
data class SearchUpListRsp(
    override val rtn: Int,
    override val msg: String,
    val data: List<SearchUpBody> = listOf(),
) : BaseRsp
