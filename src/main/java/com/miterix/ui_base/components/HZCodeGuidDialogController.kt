/*
 * Drives a guide dialog from one global StateFlow that holds whether it is visible and a per-show
 * id, along with one pending completion callback. show stores the callback and publishes a new id.
 * dismiss hides the dialog and drops the callback. notifyComplete runs the callback after hiding.
 */
package com.miterix.ui_base.components

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow

/**
 * HZ码指引弹框的全局控制器。
 *
 * 使用方法：
 * ```
 * HZCodeGuidDialogController.show {
 *     // 完成引导后的操作
 * }
 * ```
 *
 * 弹框由 [HZCodeGuidDialogHost] 根据 [state] 显示。
 */
object HZCodeGuidDialogController {

    data class DialogState(
        val visible: Boolean = false,
        val showId: Long = 0L
    )

    private val _state = MutableStateFlow(DialogState())
    val state: StateFlow<DialogState> = _state.asStateFlow()

    /**
     * Raised on every show, so two calls to show give ids 1 and 2 even if the dialog is still
     * visible. dismiss keeps the current id.
     */
    private var nextShowId: Long = 0L
    private var onComplete: (() -> Unit)? = null

    fun show(onComplete: () -> Unit = {}) {
        this.onComplete = onComplete
        nextShowId += 1
        _state.value = DialogState(visible = true, showId = nextShowId)
    }

    fun dismiss() {
        _state.value = DialogState(visible = false, showId = nextShowId)
        onComplete = null
    }

    fun notifyComplete() {
        // Read first because dismiss() sets onComplete to null. The callback runs only after the
        // state is already hidden.
        val callback = onComplete
        dismiss()
        callback?.invoke()
    }
}
