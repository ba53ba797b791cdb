/*
 * Holds one Compose-observable dialog state that a UI host reads and renders. The three show
 * functions build a DialogState with a fresh id and pass it to show, which first closes the other
 * global overlays so that only this dialog is up. The host reports button presses back through
 * confirm and cancel with the id it rendered, so a click from an older dialog is ignored. dismiss
 * and isShowing compare ownerToken by identity, so a caller can close or check only its own
 * dialog.
 */
package com.miterix.ui_base.components

import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import androidx.compose.ui.graphics.Color
import com.miterix.ui_base.R

object GlobalFeatureDialogController {
    /**
     * 弹窗显示类型。
     * - Notice：仅有主按钮，可携带自动确认时长。
     * - Confirm：带主按钮和次按钮，对应确认、取消语义。
     * - Password：确认时把输入值回传给上层。
     */
    enum class DialogType {
        Notice,
        Confirm,
        Password
    }

    /**
     * One immutable snapshot of what the host should render; the defaults describe a hidden
     * notice, and the dialog is shown or hidden by replacing the whole object.
     */
    data class DialogState(
        val visible: Boolean = false,
        val id: Long = 0L,
        val ownerToken: Any? = null,
        val type: DialogType = DialogType.Notice,
        val title: String = "",
        val message: String = "",
        val iconRes: Int = R.drawable.function_not_open_icon,
        val messageColor: Color = Color(0xFF4199F4),
        val primaryText: String = "确定",
        val secondaryText: String? = null,
        val cancelable: Boolean = false,
        val autoConfirmMs: Long? = null,
        val dismissOnPrimary: Boolean = true,
        val dismissOnSecondary: Boolean = true,
        val onPrimary: ((String) -> Unit)? = null,
        val onSecondary: (() -> Unit)? = null
    )

    /** 弹窗内容状态；visible 为 false 时表示没有弹窗显示。 */
    var state by mutableStateOf(DialogState())
        private set

    /**
     * Counter behind newId; its values let confirm and cancel tell the current dialog apart from
     * one that has already been replaced.
     */
    private var nextId by mutableLongStateOf(0L)

    /**
     * 展示通知型弹窗。
     * 只需要用户确认一次。
     */
    fun showNotice(
        ownerToken: Any? = null,
        message: String,
        title: String = "",
        iconRes: Int = R.drawable.function_not_open_icon,
        messageColor: Color = Color(0xFF4199F4),
        primaryText: String = "确定",
        cancelable: Boolean = false,
        autoConfirmMs: Long? = null,
        onConfirm: () -> Unit = {}
    ) {
        // A notice sets no onSecondary, so calling cancel on it only hides it.
        show(
            DialogState(
                visible = true,
                id = newId(),
                ownerToken = ownerToken,
                type = DialogType.Notice,
                title = title,
                message = message,
                iconRes = iconRes,
                messageColor = messageColor,
                primaryText = primaryText,
                cancelable = cancelable,
                autoConfirmMs = autoConfirmMs,
                onPrimary = { onConfirm() }
            )
        )
    }

    /**
     * 展示确认/取消弹窗。
     * 允许上层分别决定确认和取消时的行为。
     */
    fun showConfirm(
        ownerToken: Any? = null,
        message: String,
        title: String = "",
        iconRes: Int = R.drawable.icon_common_error,
        messageColor: Color = Color(0xFFFF3B30),
        primaryText: String = "确定",
        secondaryText: String = "取消",
        onConfirm: () -> Unit = {},
        onCancel: () -> Unit = {}
    ) {
        show(
            DialogState(
                visible = true,
                id = newId(),
                ownerToken = ownerToken,
                type = DialogType.Confirm,
                title = title,
                message = message,
                iconRes = iconRes,
                messageColor = messageColor,
                primaryText = primaryText,
                secondaryText = secondaryText,
                onPrimary = { onConfirm() },
                onSecondary = onCancel
            )
        )
    }

    /**
     * 展示密码输入弹窗。
     * 上层通过 onConfirm 接收用户输入的密码，通过 onCancel 处理取消行为。
     */
    fun showPassword(
        ownerToken: Any? = null,
        title: String = "请输入密码",
        primaryText: String = "确定",
        secondaryText: String = "取消",
        onConfirm: (String) -> Unit,
        onCancel: () -> Unit
    ) {
        // Both dismiss flags are off, so confirm and cancel leave this dialog visible, and closing
        // it is left to dismiss or a later show.
        show(
            DialogState(
                visible = true,
                id = newId(),
                ownerToken = ownerToken,
                type = DialogType.Password,
                title = title,
                primaryText = primaryText,
                secondaryText = secondaryText,
                dismissOnPrimary = false,
                dismissOnSecondary = false,
                onPrimary = onConfirm,
                onSecondary = onCancel
            )
        )
    }

    /**
     * 处理主按钮点击。
     * 密码弹窗需要把输入框中的内容传回给上层，因此这里允许外部传入附加参数。
     */
    fun confirm(id: Long, input: String = "") {
        val current = state
        // Clicks on a hidden dialog, or with an id that no longer matches, are dropped; for
        // example, id 3 arriving after id 4 was shown does nothing.
        if (!current.visible || current.id != id) return
        // State is cleared before the callback runs, so a callback that shows another dialog is
        // not wiped out by this reset.
        if (current.dismissOnPrimary) state = DialogState()
        current.onPrimary?.invoke(input)
    }

    /**
     * 处理次按钮点击。
     */
    fun cancel(id: Long) {
        val current = state
        if (!current.visible || current.id != id) return
        // Same order as confirm: clear first, then run onSecondary.
        if (current.dismissOnSecondary) state = DialogState()
        current.onSecondary?.invoke()
    }

    /**
     * 主动关闭弹窗。
     * 传入 ownerToken 后只关闭属于同一个持有者的弹窗。
     */
    fun dismiss(ownerToken: Any? = null) {
        // A null token closes whatever is shown; otherwise the stored token must be the very same
        // object, not just an equal one.
        if (ownerToken != null && state.ownerToken !== ownerToken) return
        state = DialogState()
    }

    /** 判断弹窗是否仍由该持有者展示。 */
    fun isShowing(ownerToken: Any): Boolean =
        state.visible && state.ownerToken === ownerToken

    /** 功能弹窗互斥展示：新弹窗出现时先收起广告加载、通用及引导弹窗。 */
    private fun show(nextState: DialogState) {
        GlobalAdLoadingManager.dismiss()
        GlobalCommonDialogController.dismiss()
        HZCodeGuidDialogController.dismiss()
        state = nextState
    }

    /**
     * Pre-increment, so the first dialog gets id 1 and never matches the default state's id of 0.
     */
    private fun newId() = ++nextId
}
