/*
 * Holds a page's state in a StateFlow that is changed through reducers, and publishes one-shot
 * events on a SharedFlow with no replay, so a subscriber only sees events emitted after it starts
 * collecting. Subclasses run work in viewModelScope, and the toast and getString helpers resolve
 * text through SIKCore.application.
 */
package com.miterix.ui_base.mvi

import androidx.annotation.StringRes
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valvora.sikcore.SIKCore
import com.miterix.shared.utils.toast.ToastUtils
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

/**
 * MVI ViewModel 基类
 *
 * @param S UiState — 页面状态，用 StateFlow 持有，任何观察者都能拿到最新快照
 * @param E UiEvent — 一次性事件，用 SharedFlow 发射，消费后不重发
 */
abstract class BaseViewModel<S : UiState, E : UiEvent>(initialState: S) : ViewModel() {

    /**
     * Protected so subclasses can write to it; outside code only gets the read-only state view.
     */
    protected val _state = MutableStateFlow(initialState)

    /** 页面状态流，Compose 侧用 collectState 订阅 */
    val state: StateFlow<S> = _state.asStateFlow()

    /**
     * With no subscribers, an emitted event is not kept. With a subscriber, one extra slot plus
     * DROP_OLDEST means emit never suspends and a backlog drops older events.
     */
    private val _event = MutableSharedFlow<E>(
        replay = 0,
        extraBufferCapacity = 1,
        onBufferOverflow = BufferOverflow.DROP_OLDEST,
    )

    /** 一次性事件流（Toast/导航/Dialog 等），Compose 侧用 LaunchedEffect+collect 消费 */
    val event: SharedFlow<E> = _event.asSharedFlow()

    /** 原子更新 State */
    fun setState(reducer: S.() -> S) {
        // update retries the reducer until its compare-and-set succeeds, so the reducer may run
        // more than once and should have no side effects.
        _state.update(reducer)
    }

    /** 发射一次性事件 */
    suspend fun sendEvent(event: E) {
        _event.emit(event)
    }

    fun trySendEvent(event: E) {
        // Because of DROP_OLDEST this never fails, so non-suspending code can send events.
        _event.tryEmit(event)
    }

    /** 启动协程 */
    protected fun launch(block: suspend () -> Unit) {
        // The coroutine is cancelled when the ViewModel is cleared.
        viewModelScope.launch { block() }
    }

    fun toast(msg: String) {
        ToastUtils.toast(msg)
    }

    /**
     * msg is treated as a string resource id.
     */
    fun toast(msg: Int) {
        ToastUtils.toast(SIKCore.application.getString(msg))
    }

    fun getString(@StringRes stringId: Int): String {
        return SIKCore.application.getString(stringId)
    }
}
