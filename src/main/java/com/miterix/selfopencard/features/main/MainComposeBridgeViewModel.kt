/*
 * Turns calls from screens into events on two hot flows, one for navigation commands and one for
 * auto-close commands. It also keeps saved fragment view state in a bounded cache keyed by string,
 * with a parallel map of access times used for eviction. A small charge flow state holds the
 * selected package and the typed amount. toHome wipes all cached state before it emits a
 * navigation to the home route with the back stack cleared.
 */
package com.miterix.selfopencard.features.main

import android.os.Parcelable
import android.util.SparseArray
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow

class MainComposeBridgeViewModel : ViewModel() {

    /**
     * Replay is 0, so commands emitted while nothing collects are lost. While a collector is
     * active, up to 32 commands can wait and the oldest is dropped when the buffer is full, so
     * tryEmit never suspends.
     */
    private val _commands = MutableSharedFlow<MainComposeNavCommand>(
        replay = 0,
        extraBufferCapacity = 32,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )

    val commands: SharedFlow<MainComposeNavCommand> = _commands.asSharedFlow()

    /**
     * Follows the same delivery rules as the navigation flow but buffers at most 16 auto-close
     * commands.
     */
    private val _autoCloseCommands = MutableSharedFlow<MainAutoCloseCommand>(
        replay = 0,
        extraBufferCapacity = 16,
        onBufferOverflow = BufferOverflow.DROP_OLDEST
    )
    val autoCloseCommands: SharedFlow<MainAutoCloseCommand> = _autoCloseCommands.asSharedFlow()

    // Fragment View 状态缓存，最多保留 20 条，按访问时间淘汰
    private val fragmentViewStates = LinkedHashMap<String, SparseArray<Parcelable>>()
    /**
     * Holds the last save or read time, in milliseconds, for each key in fragmentViewStates, and
     * every method here updates both maps together.
     */
    private val fragmentViewStateAccessTime = LinkedHashMap<String, Long>()
    private var chargeFlowViewState = ChargeFlowViewState()

    fun back() {
        _commands.tryEmit(MainComposeNavCommand.Back)
    }

    fun navigate(
        route: String,
        singleTop: Boolean = true,
        restoreState: Boolean = false,
        popUpToRoute: String? = null,
        inclusive: Boolean = false,
        clearBackStack: Boolean = false
    ) {
        // The Boolean that tryEmit returns is ignored, since with a drop-oldest buffer it does not
        // fail.
        _commands.tryEmit(
            MainComposeNavCommand.Navigate(
                route = route,
                singleTop = singleTop,
                restoreState = restoreState,
                popUpToRoute = popUpToRoute,
                inclusive = inclusive,
                clearBackStack = clearBackStack
            )
        )
    }

    fun popTo(route: String, inclusive: Boolean = false, fallbackNavigate: Boolean = true) {
        _commands.tryEmit(
            MainComposeNavCommand.PopTo(
                route = route,
                inclusive = inclusive,
                fallbackNavigate = fallbackNavigate
            )
        )
    }

    fun toHome() {
        // Cleared first so that the home screen and later screens do not restore stale view or
        // charge state.
        clearFragmentViewStates()
        navigate(route = "main_home", singleTop = true, clearBackStack = true)
    }

    fun resetAutoClose(seconds: Int? = null) {
        _autoCloseCommands.tryEmit(MainAutoCloseCommand.Reset(seconds))
    }

    fun pauseAutoClose() {
        _autoCloseCommands.tryEmit(MainAutoCloseCommand.Pause)
    }

    fun resumeAutoClose() {
        _autoCloseCommands.tryEmit(MainAutoCloseCommand.Resume)
    }

    fun closeNow() {
        _autoCloseCommands.tryEmit(MainAutoCloseCommand.CloseNow)
    }

    /**
     * 保存 Fragment View 状态
     * @param key Fragment 的唯一标识
     * @param state SparseArray 中的 Parcelable 状态
     */
    fun saveFragmentViewState(key: String, state: SparseArray<Parcelable>) {
        // An empty state counts as nothing to keep, so it also removes any earlier entry for the
        // key.
        if (state.size() == 0) {
            fragmentViewStates.remove(key)
            fragmentViewStateAccessTime.remove(key)
            return
        }
        // 限制最大缓存条数为 20，超过时移除最久未使用的状态
        if (fragmentViewStates.size >= MAX_FRAGMENT_VIEW_STATES && !fragmentViewStates.containsKey(key)) {
            // Picks the least recently saved or read key. For example, with 20 keys cached, saving
            // a 21st key evicts that one, while re-saving an existing key never evicts. Equal
            // timestamps go to the earliest inserted key.
            val oldestKey = fragmentViewStateAccessTime.entries
                .minByOrNull { it.value }
                ?.key
            if (oldestKey != null) {
                fragmentViewStates.remove(oldestKey)
                fragmentViewStateAccessTime.remove(oldestKey)
            }
        }
        // 保存一份拷贝并记录访问时间
        fragmentViewStates[key] = state.clone()
        fragmentViewStateAccessTime[key] = System.currentTimeMillis()
    }

    /**
     * 获取 Fragment View 状态
     * @param key Fragment 的唯一标识
     * @return 保存的 Parcelable 状态，未找到时返回 null
     */
    fun getFragmentViewState(key: String): SparseArray<Parcelable>? {
        // A read refreshes the access time, so reading a state protects it from the next eviction.
        val state = fragmentViewStates[key] ?: return null
        // 更新时间戳（LRU）
        fragmentViewStateAccessTime[key] = System.currentTimeMillis()
        // Returns a clone, so the caller can change the array without touching the cached copy.
        return state.clone()
    }

    /**
     * 清除指定 Fragment 的状态
     * @param key Fragment 的唯一标识
     */
    fun clearFragmentViewState(key: String) {
        fragmentViewStates.remove(key)
        fragmentViewStateAccessTime.remove(key)
    }

    /**
     * 清除所有 Fragment View 状态（返回首页时调用）
     */
    fun clearFragmentViewStates() {
        fragmentViewStates.clear()
        fragmentViewStateAccessTime.clear()
        clearChargeFlowViewState()
    }

    fun saveChargePackageSelection(selection: ChargePackageSelectionState?) {
        // Each save replaces the whole state with a copy that changes one field and keeps the
        // other.
        chargeFlowViewState = chargeFlowViewState.copy(selectedPackage = selection)
    }

    fun getChargePackageSelection(): ChargePackageSelectionState? {
        return chargeFlowViewState.selectedPackage
    }

    fun saveCustomChargeAmount(text: String) {
        chargeFlowViewState = chargeFlowViewState.copy(customAmountText = text)
    }

    fun getCustomChargeAmount(): String? {
        return chargeFlowViewState.customAmountText
    }

    fun clearChargeFlowViewState() {
        chargeFlowViewState = ChargeFlowViewState()
    }

    companion object {
        private const val MAX_FRAGMENT_VIEW_STATES = 20
    }
}
