/*
 * Declares suspending queries for a user's info and avatar that report success or failure as a
 * Result value rather than throwing.
 */
package com.miterix.domain.alipay

import com.miterix.domain.alipay.model.req.UserAvatarReq
import com.miterix.domain.alipay.model.req.UserInfoReq
import com.miterix.domain.alipay.model.rsp.UserAvatarRsp
import com.miterix.domain.alipay.model.rsp.UserInfoRsp

interface AlipayRepository {
    suspend fun queryUserInfo(userInfoReq: UserInfoReq?): Result<UserInfoRsp>
    
    suspend fun queryUserAvatar(userAvatarReq: UserAvatarReq?): Result<UserAvatarRsp>
}
