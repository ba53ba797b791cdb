/*
 * Advances a looping ad playlist when a video finishes or fails to play, by moving the shared
 * current index forward modulo the list size. While stopped, or with an empty list, the index
 * stays unchanged, which also guards the modulo against a zero size.
 */
package com.miterix.ui_base.components

import android.view.View

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.miterix.domain.entity.AdItemModel

class AdBannerLooperVideoCallback(
    private val isStoppedDelegate: MutableState<Boolean>,
    private val adsDelegate: MutableState<List<AdItemModel>>,
    private val currentIndexDelegate: MutableIntState,
    private val player: StandardGSYVideoPlayer
) : CustomVideoCallback() {

    override fun onAutoComplete(url: String?, vararg objects: Any?) {
        // 自动完成回调，播放下一个视频
        if (!isStoppedDelegate.value && adsDelegate.value.isNotEmpty()) {
            // Wraps around: with 3 ads, index 2 becomes (2 + 1) % 3 = 0, restarting the loop.
            currentIndexDelegate.intValue =
                (currentIndexDelegate.intValue + 1) % adsDelegate.value.size
        }
    }

    override fun onPlayError(url: String?, vararg objects: Any?) {
        super.onPlayError(url, *objects)

        // Hides the player that failed before the index moves on to the next ad.
        player.visibility = View.INVISIBLE

        // 播放错误回调，跳过当前视频
        if (!isStoppedDelegate.value && adsDelegate.value.isNotEmpty()) {
            currentIndexDelegate.intValue =
                (currentIndexDelegate.intValue + 1) % adsDelegate.value.size

        }
    }

    /**
     * Takes no action here; only onAutoComplete and onPlayError move the index.
     */
    override fun onComplete(url: String?, vararg objects: Any?) {
        // 完成回调（可选处理）
    }

}
