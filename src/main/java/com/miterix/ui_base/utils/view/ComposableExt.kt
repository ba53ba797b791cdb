/*
 * Two Compose helpers for screens. CardReaderPageEffect ties the card reader's page start and stop
 * calls to how long the composable stays in the composition. throttleFirstClickable wraps
 * clickable and drops taps that come too soon after the last accepted tap, using a
 * DebouncedClickGuard.
 */
package com.miterix.ui_base.utils.view

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import com.miterix.id_card_reader.CardReaderUtils

/**
 * 自动绑定页面 [DisposableEffect] 的扩展，简化手动调用身份证 SDK 生命周期方法。
 */
@Composable
fun CardReaderPageEffect(pageKey: String) {
    // When pageKey changes, the old effect is disposed first, so onPageStop for the old key runs
    // before onPageStart for the new key.
    DisposableEffect(pageKey) {
        CardReaderUtils.getInstance().onPageStart(pageKey)
        onDispose {
            CardReaderUtils.getInstance().onPageStop(pageKey)
        }
    }
}

/**
 * 防抖 clickable，包含水波纹效果：
 * - `enabled` 与默认 Modifier.clickable 相同
 * - `debounceInterval` 表示两次点击之间的最小间隔（毫秒）
 */
fun Modifier.throttleFirstClickable(
    enabled: Boolean = true,
    debounceInterval: Long = 400L,
    onClick: () -> Unit,
): Modifier = composed {
    val interactionSource = remember { MutableInteractionSource() }
    // A new interval creates a new guard, which resets the last accepted click time.
    val guard = remember(debounceInterval) { DebouncedClickGuard(debounceInterval) }
    val handledClick = remember(guard, onClick) {
        {
            if (guard.canClick()) {
                onClick()
            }
        }
    }
    clickable(enabled = enabled, interactionSource = interactionSource, onClick = handledClick)
}
