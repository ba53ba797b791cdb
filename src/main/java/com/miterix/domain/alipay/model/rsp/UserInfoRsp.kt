/*
 * Adds a required, non-null user info body; data-class equality ignores the inherited msg and
 * code.
 */
package com.miterix.domain.alipay.model.rsp

data class UserInfoRsp(val data: UserInfoBody) : AlipayBaseRsp()
