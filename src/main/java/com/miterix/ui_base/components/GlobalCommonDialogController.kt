/*
 * Holds one global dialog state in Compose snapshot state, so any composable that reads state
 * recomposes when show, confirm or dismiss replaces it. show builds a visible state from the
 * caller's text and callbacks. confirm and dismiss reset to a hidden default, then run the
 * callback they took from the old state.
 */
package com.miterix.ui_base.components

import androidx.compose.runtime.mutableStateOf

/**
 * 全局通用确认提示对话框控制器
 * 提供全局状态机管理。
 */
object GlobalCommonDialogController {

    data class DialogState(
        val visible: Boolean = false,
        val message: String = "",
        val confirmText: String = "确定",
        val cancelable: Boolean = false,
        val onConfirm: (suspend () -> Unit)? = null,
        val onDismiss: (() -> Unit)? = null
    )

    /**
     * Each change swaps the whole DialogState, so a second show drops the earlier callbacks
     * without running them.
     */
    private val stateHolder = mutableStateOf(DialogState())
    val state: DialogState
        get() = stateHolder.value

    private fun setState(state: DialogState) {
        stateHolder.value = state
    }

    /**
     * 显示全局通用对话框
     * @param message 提示正文
     * @param confirmText 确认按钮文案
     * @param cancelable 是否允许通过返回键或点击外部消失
     * @param onConfirm 点击确认回调
     * @param onDismiss 对话框通过 dismiss 关闭时的回调
     */
    fun show(
        message: String,
        confirmText: String = "确定",
        cancelable: Boolean = false,
        onConfirm: (suspend () -> Unit)? = null,
        onDismiss: (() -> Unit)? = null
    ) {
        // 同时清理其他可能重叠的全局浮层
        GlobalAdLoadingManager.dismiss()

        setState(
            DialogState(
                visible = true,
                message = message,
                confirmText = confirmText,
                cancelable = cancelable,
                onConfirm = onConfirm,
                onDismiss = onDismiss
            )
        )
    }

    /**
     * 触发确认动作
     */
    suspend fun confirm() {
        // This is read before the reset because the default state has no callbacks. Hiding first
        // means a dialog shown from inside onConfirm is not hidden by this call.
        val currentConfirm = state.onConfirm
        setState(DialogState(visible = false))
        currentConfirm?.invoke()
    }

    /**
     * 直接关闭对话框
     */
    fun dismiss() {
        val currentDismiss = state.onDismiss
        setState(DialogState(visible = false))
        currentDismiss?.invoke()
    }
}
