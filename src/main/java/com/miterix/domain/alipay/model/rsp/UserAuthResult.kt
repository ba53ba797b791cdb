/*
 * Pairs user info with avatar data, and either half may be null on its own.
 */
package com.miterix.domain.alipay.model.rsp

data class UserAuthResult(val userInfo: UserInfoBody?, val avatar: UserAvatarBody?)
