package com.miterix.ui_base.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import kotlinx.coroutines.launch

/**
 * 全局通用对话框的宿主容器。
 */
@Composable
fun GlobalCommonDialogHost() {
    val state = GlobalCommonDialogController.state
    // Nothing is composed while the dialog is hidden, so the Dialog leaves composition as soon as
    // the controller hides it.
    if (!state.visible) return

    val scope = rememberCoroutineScope()
    
    // 如果点击了 back 或者点击了外部，关闭对话框
    val onDismissRequest = remember(state) {
        {
            // A non-cancelable dialog ignores back presses and outside taps. Only the confirm
            // button closes it.
            if (state.cancelable) {
                GlobalCommonDialogController.dismiss()
            }
        }
    }

    Dialog(
        onDismissRequest = onDismissRequest,
        properties = DialogProperties(
            dismissOnBackPress = state.cancelable,
            dismissOnClickOutside = state.cancelable,
            usePlatformDefaultWidth = false
        )
    ) {
        // 复用提示内容
        CommonResultDialogContent(
            message = state.message,
            confirmText = state.confirmText,
            onConfirm = remember(scope) {
                {
                    // Confirm runs in a coroutine because onConfirm may suspend.
                    scope.launch {
                        // 触发外部回调（如果有挂起逻辑等）
                        GlobalCommonDialogController.confirm()
                        // 确认后即刻关闭内部 Dialog 容器
                        GlobalCommonDialogController.dismiss()
                    }
                }
            }
        )
    }
}
