/*
 * Lists activation records after rtn and msg, and data is an empty list when not supplied.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class SearchActivateListRsp(
    override val rtn: Int,
    override val msg: String,
    val data: List<SearchActivateBody> = emptyList()
) : BaseRsp
