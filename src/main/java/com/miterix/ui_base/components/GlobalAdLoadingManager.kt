/*
 * Holds one app-wide ad loading overlay as Compose state and changes it only on the main thread,
 * posting calls made from other threads. Each show cancels any pending timer, bumps a version
 * counter and schedules a delayed dismissal that acts only if that show is still current. A show
 * may be tagged with a route owner; tagged shows are ignored while a different active route is
 * set, and tagged dismissals are ignored while another owner's loading is displayed.
 */
package com.miterix.ui_base.components

import android.os.Handler
import android.os.Looper
import androidx.compose.runtime.mutableStateOf
import com.miterix.domain.entity.AdItemModel

/**
 * 全局广告 Loading 控制器。
 */
object GlobalAdLoadingManager {
    /**
     * Used both to post work to the main thread and to run the auto-dismiss runnable, so
     * cancelling must go through this same handler.
     */
    private val mainHandler = Handler(Looper.getMainLooper())
    private const val DEFAULT_AUTO_DISMISS_MS = 20_000L

    private val mutableState = mutableStateOf(GlobalAdLoadingState())
    val state: GlobalAdLoadingState
        get() = mutableState.value

    /**
     * Example: a show gets version 1, a second show gets 2, so the first timer, had it run, would
     * see 2 != 1 and do nothing.
     */
    private var loadingVersion: Long = 0L
    private var autoDismissRunnable: Runnable? = null
    private var activeRouteOwner: String? = null
    /**
     * Null means the loading is untagged, so any route may dismiss it.
     */
    private var loadingRouteOwner: String? = null

    private fun setState(state: GlobalAdLoadingState) {
        mutableState.value = state
    }

    fun updateActiveRouteOwner(routeOwner: String?) {
        dispatchOnMain {
            activeRouteOwner = routeOwner
            // A route change clears the overlay whoever showed it.
            dismissInternal()
        }
    }

    fun show(
        loadingText: String,
        useImg: String = "4",
        onRefreshAds: (suspend () -> List<AdItemModel>)? = null,
        autoDismissMs: Long? = DEFAULT_AUTO_DISMISS_MS
    ) {
        dispatchOnMain {
            val version = nextLoadingVersion()
            loadingRouteOwner = null
            setState(
                GlobalAdLoadingState(
                    visible = true,
                    loadingText = loadingText,
                    useImg = useImg,
                    onRefreshAds = onRefreshAds
                )
            )
            scheduleAutoDismiss(version = version, routeOwner = null, autoDismissMs = autoDismissMs)
        }
    }

    fun showForRouteOwner(
        routeOwner: String,
        loadingText: String,
        useImg: String = "4",
        onRefreshAds: (suspend () -> List<AdItemModel>)? = null,
        autoDismissMs: Long? = DEFAULT_AUTO_DISMISS_MS
    ) {
        dispatchOnMain {
            // 当前有其他活跃路由时忽略本次展示
            if (!activeRouteOwner.isNullOrBlank() && activeRouteOwner != routeOwner) return@dispatchOnMain
            val version = nextLoadingVersion()
            loadingRouteOwner = routeOwner
            setState(
                GlobalAdLoadingState(
                    visible = true,
                    loadingText = loadingText,
                    useImg = useImg,
                    onRefreshAds = onRefreshAds
                )
            )
            scheduleAutoDismiss(version = version, routeOwner = routeOwner, autoDismissMs = autoDismissMs)
        }
    }

    fun hide() {
        dispatchOnMain {
            cancelAutoDismiss()
            loadingRouteOwner = null
            // Unlike dismissInternal, this keeps the text, image and callback and only flips
            // visibility.
            setState(state.copy(visible = false))
        }
    }

    fun dismissForRouteOwner(routeOwner: String) {
        dispatchOnMain {
            if (loadingRouteOwner != null && loadingRouteOwner != routeOwner) return@dispatchOnMain
            dismissInternal()
        }
    }

    fun dismiss() {
        dispatchOnMain { dismissInternal() }
    }

    private fun dismissInternal() {
        cancelAutoDismiss()
        loadingRouteOwner = null
        // The reset state's useImg default differs from the "4" that show uses.
        setState(GlobalAdLoadingState())
    }

    private fun nextLoadingVersion(): Long {
        cancelAutoDismiss()
        loadingVersion += 1
        return loadingVersion
    }

    private fun scheduleAutoDismiss(version: Long, routeOwner: String?, autoDismissMs: Long?) {
        // A null or non-positive delay disables auto-dismiss.
        val delay = autoDismissMs ?: return
        if (delay <= 0L) return
        // 仅当 Loading 未被新的展示替换时才自动关闭
        val runnable = Runnable {
            // The owner check also stops an untagged timer from closing a tagged show that
            // replaced it.
            if (loadingVersion != version || routeOwner != loadingRouteOwner) return@Runnable
            dismissInternal()
        }
        autoDismissRunnable = runnable
        mainHandler.postDelayed(runnable, delay)
    }

    private fun cancelAutoDismiss() {
        autoDismissRunnable?.let(mainHandler::removeCallbacks)
        autoDismissRunnable = null
    }

    private inline fun dispatchOnMain(crossinline block: () -> Unit) {
        // On the main thread the block runs at once, so such calls take effect immediately and in
        // order.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            block()
        } else {
            mainHandler.post { block() }
        }
    }
}
