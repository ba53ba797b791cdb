/*
 * Cleans up when its effect leaves the composition: it detaches the lifecycle observer from its
 * owner, then releases the video player held in the shared state.
 */
package com.miterix.ui_base.components

import androidx.compose.runtime.DisposableEffectResult
import androidx.compose.runtime.MutableState
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer

class AdBannerLooperDisposable(
    private val lifecycleOwner: LifecycleOwner,
    private val observer: LifecycleEventObserver,
    private val videoPlayerDelegate: MutableState<StandardGSYVideoPlayer?>,
) : DisposableEffectResult {

    override fun dispose() {
        lifecycleOwner.lifecycle.removeObserver(observer)
        // Reads the player at dispose time, so the player current then is released, and a null
        // value skips release.
        videoPlayerDelegate.value?.apply {
            release()
        }
    }
}
