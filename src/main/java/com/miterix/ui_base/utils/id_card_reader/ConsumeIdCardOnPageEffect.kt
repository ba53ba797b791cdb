/*
 * Ties id-card reading to this composable's time on screen: the launched effect asks
 * IdCardConsumeCoordinator to start reading for the owner and route. The disposable effect stops
 * reading for the owner when the page leaves composition or its keys change.
 */
package com.miterix.ui_base.utils.id_card_reader

import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.lifecycle.ViewModel

import com.zenridex.tps550.api.idcard.IdentityMsg

/**
 * 页面级别的身份证读卡点
 * 在页面中调用此Composable函数，当页面进入时开始读卡，页面退出时停止读卡
 *
 * @param owner 读卡的持有者
 * @param route 页面路由
 * @param timeoutMs 读卡超时时间（毫秒）
 * @param onSuccess 读卡成功回调
 * @param onTimeout 读卡超时回调
 */
@Composable
fun ConsumeIdCardOnPageEffect(
    owner: ViewModel,
    route: String,
    timeoutMs: Long = 10_000L,
    onSuccess: suspend (IdentityMsg) -> Boolean,
    onTimeout: () -> Unit = {}
) {
    // 页面进入时开始读卡
    LaunchedEffect(owner, route, timeoutMs) {
        IdCardConsumeCoordinator.startConsumeIdCardIfNeeded(
            owner,
            route,
            timeoutMs,
            onSuccess,
            onTimeout
        )
    }

    // 页面退出时停止读卡
    DisposableEffect(owner, route) {
        onDispose {
            // This effect is keyed on owner and route only, so a change to timeoutMs reruns the
            // start call without a stop first.
            IdCardConsumeCoordinator.stopConsumeIdCard(owner)
        }
    }
}
