/*
 * Rotates banner ads inside a fragment's view. A lifecycle observer queries ad data, keeps only
 * the items whose useImg matches, and shows them one at a time using two image views or a video
 * player. Image items advance on a 5-second CountDownTimer, and video items advance when the
 * player reports auto-completion. Both wrap around the list by index modulo. A 4-hour timer
 * re-runs the query and restarts from the first item. onStop pauses timers, video and animations
 * and sets isStopped, which late callbacks check. bindAdLooper attaches the manager to the view
 * lifecycle.
 */
package com.miterix.ui_base.utils.view

import android.os.CountDownTimer
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import coil.request.videoFrameMicros
import coil.transform.RoundedCornersTransformation
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.toJson
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.entity.AdItemModel
import com.miterix.service.GlobalService
import com.miterix.ui_base.components.CustomVideoCallback
import com.miterix.ui_base.utils.image.loadAd
import java.io.File
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * 广告轮播管理器
 * 支持从 QueryService 获取广告，图片轮播 5s，视频播放结束后切换下一条
 * 4 小时刷新广告数据
 */
private class AdLooperManager(
    val fragment: Fragment,
    private val bannerImg: ImageView,
    private val bannerBg: ImageView,
    private val bannerVideo: StandardGSYVideoPlayer,
    private val useImg: String = "1"
) : DefaultLifecycleObserver {
    /**
     * Playlist for the current round. applyAds replaces it wholesale and onDestroy empties it, so
     * an empty list means no query result has been applied yet.
     */
    private val ads = mutableListOf<AdItemModel>()
    /**
     * Index of the shown item. Every advance wraps with modulo ads.size, so it stays below the
     * list size.
     */
    private var currentIndex = 0
    /**
     * At most one pending 5-second rotation timer. setupImageTimer and playAd cancel it before
     * anything new is armed.
     */
    private var imageTimer: CountDownTimer? = null
    private var refreshTimer: CountDownTimer? = null
    /**
     * True between onStop and onStart. Timer and slide-in callbacks that fire late check it and do
     * nothing.
     */
    private var isStopped = false
    private var twoItemsFirstShown = false

    override fun onCreate(owner: LifecycleOwner) {
        super.onCreate(owner)
    }

    override fun onPause(owner: LifecycleOwner) {
        super.onPause(owner)
    }

    override fun onResume(owner: LifecycleOwner) {
        super.onResume(owner)
    }

    override fun onStart(owner: LifecycleOwner) {
        super.onStart(owner)
        // The first start after binding has no data yet and queries. Later starts keep the list
        // and only resume what was showing.
        isStopped = false
        if (ads.isEmpty()) {
            start()
        } else {
            resumeCurrent()
        }
    }

    override fun onStop(owner: LifecycleOwner) {
        super.onStop(owner)
        isStopped = true
        // Only the rotation timer is cancelled here. refreshTimer keeps counting, and its onFinish
        // skips the query while stopped.
        imageTimer?.cancel()
        bannerVideo.onVideoPause()
        cancelViewAnimations()
    }

    override fun onDestroy(owner: LifecycleOwner) {
        super.onDestroy(owner)
        // 清理资源
        imageTimer?.cancel()
        // The query coroutine runs in the view lifecycle scope, which is cancelled when this
        // lifecycle is destroyed, so no late result refills the cleared list.
        refreshTimer?.cancel()
        cancelViewAnimations()
        ads.clear()
    }

    /**
     * 开始播放广告
     */
    fun start() {
        fragment.viewLifecycleOwner.lifecycleScope.launch(Dispatchers.Main) {
            // The block runs once per call. Every run re-queries, replaces the list and restarts
            // at index 0.
            run {
                // 获取广告数据
                val adsData = try {
                    // Any exception becomes an empty list, so applyAds still runs and falls back
                    // to the placeholder image item.
                    GlobalService.queryService.queryAdData()
                } catch (e: Exception) {
                    ALog.e("AdLooper", "queryAdData error: ${e.message}")
                    emptyList()
                }
                withContext(Dispatchers.Main) {
                    // Skips applying when the fragment was detached while the query ran.
                    if (!fragment.isAdded) return@withContext
                    applyAds(adsData)
                }
            }
        }
    }

    private fun applyAds(sourceList: List<AdItemModel>) {
        ads.clear()
        // For example, with this manager's useImg "1", items tagged "1", "0", "1" leave a two-item
        // playlist.
        val list = sourceList.filter { it.useImg == useImg }
        ALog.i("广告:" + list.toJson())
        // 如果没有广告，添加一个空的图片广告
        if (list.isEmpty()) {
            // The placeholder has dataType 1, so playAd routes it through the image path and the
            // banner still shows something.
            ads.add(
                AdItemModel().apply {
                    dataType = 1
                }
            )
        } else {
            ads.addAll(list)
        }
        if (ads.isEmpty()) return
        // Each applied list restarts from the first item. The refresh timer is then re-armed from
        // now, giving one query every 4 hours while started.
        currentIndex = 0
        twoItemsFirstShown = false
        ALog.i("AdLooper", "applyAds: size=${ads.size}")
        playCurrent()
        // 设置 4 小时刷新定时器
        setupRefreshTimer()
    }

    private fun resumeCurrent() {
        if (ads.isEmpty()) return
        // A visible player means a video item was showing, so it resumes. Otherwise a fresh full
        // 5-second countdown starts, not the time left before the stop.
        if (bannerVideo.visibility == android.view.View.VISIBLE) {
            bannerVideo.onVideoResume()
        } else if (ads.size > 1) {
            setupImageTimer()
        }
    }

    private fun playCurrent() {
        if (ads.isEmpty()) return
        // The modulo keeps the lookup inside the list whatever currentIndex holds.
        val item = ads[currentIndex % ads.size]
        playAd(item)
    }

    /**
     * 图片广告轮播定时器（5秒切换）
     */
    private fun setupImageTimer() {
        imageTimer?.cancel()
        // With one item there is nothing to rotate, so no timer is armed and that item stays on
        // screen.
        if (ads.size <= 1) return
        imageTimer = object : CountDownTimer(5 * 1000L, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                if (isStopped || ads.isEmpty()) return
                // For example, index 2 of 3 items becomes (2 + 1) % 3 = 0, wrapping to the first.
                currentIndex = (currentIndex + 1) % ads.size
                playCurrent()
                // Re-arms the rotation. setupImageTimer cancels any timer that playCurrent armed
                // first, so only one stays pending.
                setupImageTimer()
            }
        }.start()
    }

    /**
     * 4小时刷新定时器
     */
    private fun setupRefreshTimer() {
        refreshTimer?.cancel()
        // 4小时 = 4 * 60 * 60 * 1000 毫秒
        val fourHoursMillis = 4 * 60 * 60 * 1000L
        // 4 * 60 * 60 * 1000 = 14,400,000 ms. The 1-second ticks do nothing.
        refreshTimer = object : CountDownTimer(fourHoursMillis, 1000) {
            override fun onTick(millisUntilFinished: Long) {}

            override fun onFinish() {
                // If it finishes while stopped, no query happens, and the next onStart only
                // resumes the existing list.
                if (isStopped) return
                // 重新获取数据
                start()
            }
        }.start()
    }

    private fun playAd(data: AdItemModel) {
        // Stops the previous item's timer and slide-in before switching, so neither can advance
        // past the new item.
        imageTimer?.cancel()
        cancelViewAnimations()
        if (data.dataType == 1) {
            playImageAd(data)
        } else {
            playVideoAd(data)
        }
    }

    private fun buildUrl(ad: AdItemModel): String {
        // Resolution order: a local path, then an empty result for a missing URL, then an absolute
        // http(s) URL as is, else a host-joined path.
        if (ad.localPath.isNotEmpty()) return ad.localPath
        if (ad.httpUrl.isEmpty()) return ""
        if (ad.httpUrl.startsWith("http://") || ad.httpUrl.startsWith("https://")) {
            return ad.httpUrl
        }
        // 否则拼接 host
        ad.httpUrl = CwdrServerUrls.adhost + ad.httpUrl.replace("/uploadFiles/openAd/files/", "")
        // The joined value is written back into ad.httpUrl, so the model itself changes. For
        // example, "/uploadFiles/openAd/files/a.png" becomes adhost followed by "a.png". replace
        // drops every occurrence of that segment.
        return ad.httpUrl
    }

    /**
     * 从右侧滑入动画
     */
    private fun slideInFromRight(
        view: android.view.View,
        duration: Long = 600L,
        onStart: (() -> Unit)? = null,
        onEnd: (() -> Unit)? = null
    ) {
        // The view starts one width to the right, fully transparent. For example, at width 1080 it
        // moves from translationX 1080 to 0 over 600 ms. The parent's width is used if the view
        // has none.
        val action = {
            onStart?.invoke()
            view.visibility = android.view.View.VISIBLE
            val screenWidth = view.width.toFloat().takeIf { it != 0f }
                ?: (view.parent as? android.view.View)?.width?.toFloat()
                ?: 0f
            view.translationX = screenWidth
            view.alpha = 0f
            view.animate()
                .translationX(0f)
                .alpha(1f)
                .setDuration(duration)
                .withEndAction { onEnd?.invoke() }
                .start()
        }
        // An unlaid-out view reports width 0, so the slide waits for a posted run after layout.
        if (view.width == 0) {
            view.post { action() }
        } else {
            action()
        }
    }

    private fun cancelViewAnimations() {
        // Cancelling leaves properties where they stopped and skips withEndAction callbacks, so a
        // cancelled slide never fires its onEnd.
        bannerImg.animate().cancel()
        bannerBg.animate().cancel()
        bannerVideo.animate().cancel()
    }

    private fun playImageAd(data: AdItemModel) {
        val url = buildUrl(data)
        // Hides and pauses the player so a video item cannot keep playing behind the image.
        bannerVideo.visibility = android.view.View.INVISIBLE
        bannerVideo.onVideoPause()
        if (data.dataType == 1) {
            // 图片广告：直接设置，不做动画
            bannerImg.visibility = android.view.View.VISIBLE
            // Clears any offset or fade left by an interrupted slide so the image sits in place.
            bannerImg.translationX = 0f
            bannerImg.alpha = 1f
            // The same URL goes into both image views, with 12-pixel rounded corners.
            bannerImg.loadAd(url) {
                transformations(RoundedCornersTransformation(12f))
            }
            bannerBg.loadAd(url) {
                transformations(RoundedCornersTransformation(12f))
            }
            // Arms the 5-second rotation. It does nothing when the playlist has one item.
            setupImageTimer()
        } else {
            if (ads.size == 1) {
                // 单图轮播：不进行重叠/翻页动画，直接设置
                cancelViewAnimations()
                bannerImg.visibility = android.view.View.GONE
                bannerBg.visibility = android.view.View.VISIBLE
                bannerBg.translationX = 0f
                bannerBg.alpha = 1f
                bannerBg.loadAd(url) {
                    transformations(RoundedCornersTransformation(12f))
                }
            } else {
                if (ads.size == 2 && currentIndex == 0 && !twoItemsFirstShown) {
                    // 两张轮播：第一次播放第一张，不滑动，仅设置
                    twoItemsFirstShown = true
                    cancelViewAnimations()
                    bannerImg.visibility = android.view.View.GONE
                    bannerBg.visibility = android.view.View.VISIBLE
                    bannerBg.translationX = 0f
                    bannerBg.alpha = 1f
                    bannerBg.loadAd(url) {
                        transformations(RoundedCornersTransformation(12f))
                    }
                    // 继续定时器（直接启动 5 秒后切换）
                    setupImageTimer()
                } else {
                    // 从右侧滑入，结束后同步背景图并继续定时器
                    bannerImg.visibility = android.view.View.VISIBLE
                    bannerBg.visibility = android.view.View.VISIBLE
                    slideInFromRight(bannerImg, duration = 600L, onStart = {
                        bannerImg.loadAd(url) {
                            transformations(RoundedCornersTransformation(12f))
                        }
                    }, onEnd = {
                        if (isStopped) return@slideInFromRight
                        bannerBg.loadAd(url) {
                            transformations(RoundedCornersTransformation(12f))
                        }
                        setupImageTimer()
                    })
                }
            }
        }
    }

    private fun playVideoAd(data: AdItemModel) {
        // A local file path is used when present. Otherwise the resolved remote URL is used.
        val url = if (data.localPath.isNullOrEmpty()) {
            buildUrl(data)
        } else {
            File(data.localPath).absolutePath
        }
        bannerVideo.setUp(url, true, "")
        val clurl = buildUrl(data)
        // The background shows the frame at one second (1,000,000 µs) of the same source.
        bannerBg.loadAd(clurl) {
            transformations(RoundedCornersTransformation(12f))
            videoFrameMicros(1000000L)
        }
        bannerVideo.visibility = android.view.View.VISIBLE
        // 监听视频播放完毕
        bannerVideo.setVideoAllCallBack(object : CustomVideoCallback() {
            override fun onAutoComplete(url: String?, vararg objects: Any?) {
                if (ads.isEmpty()) return
                // With a single item this gives (0 + 1) % 1 = 0, so the same video replays.
                currentIndex = (currentIndex + 1) % ads.size
                ALog.i("AdLooper", "video complete, next index=$currentIndex")
                playCurrent()
            }

            override fun onPlayError(url: String?, vararg objects: Any?) {
                super.onPlayError(url, *objects)
                // On error the player is hidden and the background is loaded from an empty URL.
                // The 5-second rotation then moves on when there is more than one item.
                bannerVideo.visibility = android.view.View.INVISIBLE
                bannerBg.loadAd("") {
                    transformations(RoundedCornersTransformation(12f))
                }
                setupImageTimer()
            }

            override fun onComplete(url: String?, vararg objects: Any?) {
            }
        })
        // Playback starts only after the slide ends. If the slide is cancelled or the view stops
        // first, it is not started here.
        slideInFromRight(bannerVideo, duration = 600L, onStart = {
            bannerImg.visibility = android.view.View.GONE
            bannerVideo.visibility = android.view.View.VISIBLE
        }, onEnd = {
            if (isStopped) return@slideInFromRight
            bannerVideo.startPlayLogic()
        })
    }
}

/**
 * 绑定广告轮播：管理器跟随 fragment 的 View 生命周期启动、暂停和释放，只播 useImg 匹配的广告。
 * 需在 View 创建之后调用（如 initView）。
 */
fun bindAdLooper(
    fragment: Fragment,
    bannerImg: ImageView,
    bannerBg: ImageView,
    bannerVideo: StandardGSYVideoPlayer,
    useImg: String = "1"
) {
    // The lifecycle registry brings a newly added observer up to the current state, so onStart and
    // the first query run once the view is started, or right away if it already is.
    fragment.viewLifecycleOwner.lifecycle.addObserver(
        AdLooperManager(fragment, bannerImg, bannerBg, bannerVideo, useImg)
    )
}
