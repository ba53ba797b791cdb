/*
 * Fetches Alipay user info and avatar in parallel, then reports one outcome on the main
 * dispatcher. Both requests start before either is awaited. A thrown exception becomes a null
 * result. Checks run info before avatar, so only the first failure reaches onError.
 */
package com.miterix.ui_base.utils.face

import com.miterix.domain.alipay.model.rsp.UserAvatarBody
import com.miterix.domain.alipay.model.rsp.UserInfoBody
import com.miterix.service.GlobalService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.supervisorScope
import kotlinx.coroutines.withContext

/**
 * 并发获取支付宝用户基本信息与头像信息，并在主线程回调结果。
 *
 * @param authCode 支付宝授权码，用于查询用户信息。
 * @param ftoken 用于查询支付宝头像。
 * @param onError 失败时回调，携带错误描述。
 * @param onSuccess 成功时回调，携带用户与头像数据。
 *
 * 任一请求抛出异常时按返回数据为空处理。
 */
suspend fun fetchUserInfoAndAvatar(
    authCode: String,
    ftoken: String,
    onError: (String) -> Unit,
    onSuccess: (Pair<UserInfoBody, UserAvatarBody?>) -> Unit,
) {
    // A supervisor scope keeps one failed request from cancelling the other, so each await can
    // fail and be caught on its own.
    supervisorScope {
        val infoDeferred = async {
            GlobalService.queryService.queryUserInfoFromAlipay(authCode)
        }
        val avatarDeferred = async {
            GlobalService.queryService.queryUserAvatarFromAlipay(ftoken)
        }
        val infoResult = try {
            infoDeferred.await()
        } catch (e: Throwable) {
            null
        }
        val avatarResult = try {
            avatarDeferred.await()
        } catch (e: Throwable) {
            null
        }

        withContext(Dispatchers.Main){
            // Success needs both codes to equal 200, but the avatar data passed on may still be
            // null.
            when {
                infoResult == null -> onError("获取支付宝用户信息失败：返回数据为空")
                infoResult.code != 200 -> onError(infoResult.msg ?: "获取支付宝用户信息失败")
                avatarResult == null -> onError("获取支付宝头像失败：返回数据为空")
                avatarResult.code != 200 -> onError(avatarResult.msg ?: "获取支付宝头像失败")
                else -> onSuccess(Pair(infoResult.data, avatarResult.data))
            }
        }
    }
}
