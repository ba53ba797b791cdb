/*
 * Holds an integer code and a message plus the remaining date and degree, where only
 * serverRemainDate may be null.
 */
package com.miterix.domain.audit.realname.model.info

data class CheckIsAmountRsp(
    val code: Int,
    val message: String,
    val serverRemainDate: String?,
    val serverRemainDegree: String
)
