/*
 * Response holding a nullable list of MemberInfo entries along with the rtn and msg values that
 * BaseRsp requires.
 */
package com.miterix.data.audit.realname.renzixing.model.rsp

data class SearchMemberRsp(
    val data: List<MemberInfo>?,
    override val rtn: Int,
    override val msg: String
) : BaseRsp
