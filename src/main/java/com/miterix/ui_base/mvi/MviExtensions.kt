/*
 * Lets composables read a BaseViewModel's current state and handle its one-shot events.
 */
package com.miterix.ui_base.mvi

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.collectAsState

/**
 * View 层订阅 State 的便捷扩展。
 */
@Composable
fun <S : UiState> BaseViewModel<S, *>.collectState(): S {
    val currentState by state.collectAsState()
    return currentState
}

/**
 * 收集一次性事件流。
 */
@Composable
fun <E : UiEvent> BaseViewModel<*, E>.CollectEvents(onEvent: (E) -> Unit) {
    // Keeps the latest onEvent, so recomposing with a new lambda doesn't restart collection.
    val currentOnEvent by rememberUpdatedState(onEvent)
    // Collection restarts only when the ViewModel instance changes.
    LaunchedEffect(this) {
        event.collect { currentOnEvent(it) }
    }
}
