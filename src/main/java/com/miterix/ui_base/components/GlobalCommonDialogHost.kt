/*
 * Renders the dialog described by GlobalCommonDialogController while its state is visible, as a
 * window holding a fixed-width white card with the message and one confirm button. Back presses
 * and outside taps close it only when cancelable is set. The button launches confirm and then
 * dismiss on a coroutine scope taken from this composition.
 */
package com.miterix.ui_base.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextAlign
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp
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
    // Returning here drops the Dialog from composition, which closes its window once the
    // controller hides the state.
    if (!state.visible) return

    val scope = rememberCoroutineScope()
    
    // 如果点击了 back 或者点击了外部，关闭对话框
    val onDismissRequest = remember(state) {
        {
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

/**
 * 通用提示弹窗内容：白色圆角卡片，居中显示提示文字，下方一个确认按钮。
 */
@Composable
private fun CommonResultDialogContent(
    message: String,
    confirmText: String,
    onConfirm: () -> Unit
) {
    Column(
        modifier = Modifier
            .width(dp(600))
            .background(Color.White, RoundedCornerShape(dp(16)))
            .padding(horizontal = dp(40), vertical = dp(36)),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Text(
            text = message,
            modifier = Modifier.fillMaxWidth(),
            color = Color(0xFF3D3D3D),
            fontSize = sp(28),
            textAlign = TextAlign.Center
        )
        // A fixed gap between the message and the button, equal to the card's vertical padding of
        // 36.
        Spacer(modifier = Modifier.height(dp(36)))
        MainColorButton(text = confirmText, onClick = onConfirm)
    }
}
