/*
 * Adds an optional avatar body, null by default; the generated equals and toString ignore the
 * inherited msg and code.
 */
package com.miterix.domain.alipay.model.rsp

data class UserAvatarRsp(val data: UserAvatarBody? = null) : AlipayBaseRsp()
