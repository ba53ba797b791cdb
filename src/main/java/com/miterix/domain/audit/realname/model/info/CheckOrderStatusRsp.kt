/*
 * Pairs an orderNo with an integer orderStatus, and the data class supplies equality, copy and
 * toString.
 */
package com.miterix.domain.audit.realname.model.info

data class CheckOrderStatusRsp(
    val orderNo: String,
    val orderStatus: Int
)
