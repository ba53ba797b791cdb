/*
 * Shows a looping ad banner in Compose. It cycles the ads whose useImg matches: each image stays
 * five seconds and the next one swaps in with a randomly chosen transition, while each video plays
 * until it completes. Three effects share the remembered state. The apply effect calls applyAds,
 * which resets the index, URLs, flags, animations and player. The refresh effect calls
 * onRefreshAds every four hours while the banner is not stopped. The main loop shows
 * ads[currentIndex], waits, then writes the next index, which relaunches it. A lifecycle observer
 * sets isStopped and pauses or resumes the player, and the Box draws BannerMediaView with an
 * overlay driven by four Animatables.
 */
package com.miterix.ui_base.components

import android.view.View
import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableFloatStateOf
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.layout.onSizeChanged
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.compose.LocalLifecycleOwner
import com.shuyu.gsyvideoplayer.listener.GSYSampleCallBack
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import com.valvora.alogx.ALog
import com.miterix.domain.cwdr.CwdrServerUrls
import com.miterix.domain.entity.AdItemModel
import com.miterix.ui_base.utils.image.getPlaceholderLoadingImg
import java.io.File
import kotlin.random.Random
import kotlin.ranges.coerceAtLeast
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

/**
 * Each image stays 5000 ms before the loop advances; this wait also follows a transition, so an
 * animated-in image is on screen about 700 + 5000 = 5700 ms.
 */
private const val AD_IMAGE_INTERVAL_MS = 5000L
/**
 * 4 * 60 * 60 * 1000 = 14,400,000 ms, four hours between refresh calls, counted from the last time
 * the refresh effect (re)started.
 */
private const val AD_REFRESH_INTERVAL_MS = 4 * 60 * 60 * 1000L
/**
 * Length of the slide, fade and scale transitions; TileReveal uses this plus 120, giving 820 ms.
 */
private const val AD_TRANSITION_DURATION_MS = 700

/**
 * sourceAds is filtered by exact equality of each item's useImg with useImg, and cornerRadiusPx
 * goes unchanged to both drawing layers.
 */
@Composable
fun AdBannerLooper(
    modifier: Modifier = Modifier,
    sourceAds: List<AdItemModel>,
    useImg: String = "1",
    onRefreshAds: (suspend () -> List<AdItemModel>)? = null,
    cornerRadiusPx: Float = 10f
) {
    val lifecycleOwner = LocalLifecycleOwner.current
    //用rememberUpdatedState，确保定时刷新能拿到最新的回调
    val currentOnRefreshAds by rememberUpdatedState(onRefreshAds)

    // The list the main loop cycles; only applyAds writes it, and after it runs the list is never
    // empty because of the placeholder item.
    val ads = remember { mutableStateOf(emptyList<AdItemModel>()) }
    // Read by the main loop modulo the list size and written there as (index + 1) % size after
    // each item.
    val currentIndex = remember { mutableIntStateOf(0) }
    val isStopped = remember { mutableStateOf(false) }
    // Records that the first item of a two-item list has had its extra plain stay; see the
    // two-item branch of the main loop.
    val twoItemsFirstShown = remember { mutableStateOf(false) }
    // BannerMediaView draws this as the base image; incomingImageUrl and showIncomingImage drive
    // the overlay that animates the next image in on top of it.
    val currentImageUrl = remember { mutableStateOf<String?>(null) }
    val incomingImageUrl = remember { mutableStateOf<String?>(null) }
    val showIncomingImage = remember { mutableStateOf(false) }
    val showVideo = remember { mutableStateOf(false) }
    // Set through onVideoPlayerReady and cleared by applyAds; it keys both the lifecycle effect
    // and the main loop, so a new player restarts both.
    val videoPlayer = remember { mutableStateOf<StandardGSYVideoPlayer?>(null) }
    // Incremented after each successful refresh so the apply effect reruns with refreshedAds.
    val refreshVersion = remember { mutableLongStateOf(0L) }
    // Latest refreshed list for the current source; cleared whenever sourceAds or useImg changes.
    val refreshedAds = remember(sourceAds, useImg) { mutableStateOf<List<AdItemModel>?>(null) }
    // Lets the long-running refresh loop write into the state instance for the current sourceAds
    // and useImg rather than the one it first captured.
    val currentRefreshedAds by rememberUpdatedState(refreshedAds)

    // Fallback size until onSizeChanged reports the real one; the width is the slide start offset.
    val containerWidthPx = remember { mutableFloatStateOf(300f) }
    val containerHeightPx = remember { mutableFloatStateOf(180f) }

    val currentAnimStyle = remember { mutableStateOf(BannerAnimStyle.SlideLeft) }
    // Replaced with a new random value for every transition and passed to the overlay.
    val tileSeed = remember { mutableIntStateOf(0) }

    // Shared values that the overlay reads on recomposition; resetAnimStates returns them to 0, 1,
    // 1 and 0.
    val translationXAnim = remember { Animatable(0f) }
    val alphaAnim = remember { Animatable(1f) }
    val scaleAnim = remember { Animatable(1f) }
    val tileProgressAnim = remember { Animatable(0f) }

    //应用广告列表
    LaunchedEffect(sourceAds, useImg, refreshVersion.longValue) {
        // Takes the refreshed list when one exists for the current source, else sourceAds; every
        // key change restarts the carousel at index 0.
        applyAds(
            ads, currentIndex, twoItemsFirstShown,
            currentImageUrl, incomingImageUrl, showIncomingImage, showVideo, videoPlayer,
            translationXAnim, alphaAnim, scaleAnim, tileProgressAnim, refreshedAds.value ?: sourceAds, useImg
        )
    }

    //生命周期管理
    DisposableEffect(lifecycleOwner, videoPlayer.value) {
        // Captured so that onDispose releases the player this effect started with, even after
        // videoPlayer.value has changed.
        val player = videoPlayer.value
        val observer = LifecycleEventObserver { _, event ->
            when (event) {
                Lifecycle.Event.ON_START -> {
                    isStopped.value = false
                    // Resumes playback only while a video item is on screen.
                    if (showVideo.value) videoPlayer.value?.onVideoResume()
                }
                Lifecycle.Event.ON_STOP -> {
                    isStopped.value = true
                    videoPlayer.value?.onVideoPause()
                }
                Lifecycle.Event.ON_DESTROY -> videoPlayer.value?.release()
                else -> Unit
            }
        }
        lifecycleOwner.lifecycle.addObserver(observer)
        onDispose {
            lifecycleOwner.lifecycle.removeObserver(observer)
            // Runs when lifecycleOwner or videoPlayer.value changes and when the banner leaves
            // composition.
            player?.release()
        }
    }

    //定时刷新广告
    LaunchedEffect(currentOnRefreshAds, isStopped.value) {
        // Without a callback there is no periodic refresh; because isStopped is a key, each stop
        // and start cancels this loop and begins the four-hour wait again.
        val refresh = currentOnRefreshAds ?: return@LaunchedEffect
        while (true) {
            delay(AD_REFRESH_INTERVAL_MS)
            if (!isStopped.value) {
                // A failure in refresh or applyAds is only logged; the current list keeps playing
                // and the loop waits another interval.
                runCatching {
                    val refreshed = refresh()
                    applyAds(
                        ads, currentIndex, twoItemsFirstShown,
                        currentImageUrl, incomingImageUrl, showIncomingImage, showVideo, videoPlayer,
                        translationXAnim, alphaAnim, scaleAnim, tileProgressAnim, refreshed, useImg
                    )
                    // After the list is stored, the increment reruns the apply effect, which
                    // applies this same list again and puts the carousel back at index 0.
                    currentRefreshedAds.value = refreshed
                    refreshVersion.longValue += 1L
                }.onFailure {
                    ALog.e("AdBannerLooper", "refresh ads error: ${it.message}")
                }
            }
        }
    }

    //广告轮播主循环
    LaunchedEffect(ads.value, currentIndex.intValue, isStopped.value, videoPlayer.value) {
        // Each run handles one item; while stopped or empty it does nothing until one of its keys
        // changes.
        if (isStopped.value || ads.value.isEmpty()) return@LaunchedEffect
        // The modulo keeps a stale index inside a shorter list; for example, index 3 with 2 ads
        // picks item 1.
        val current = ads.value[currentIndex.intValue % ads.value.size]
        val visibleUrl = current.buildUrl()

        // Any dataType other than 1 is played as video; the placeholder from applyAds uses 1, so
        // it shows as an image.
        if (current.dataType != 1) {
            //视频广告
            incomingImageUrl.value = null
            showIncomingImage.value = false
            showVideo.value = true
            currentImageUrl.value = visibleUrl

            // A non-empty localPath is played as an absolute file path; otherwise the URL from
            // buildUrl is used.
            val videoPath = current.localPath?.takeIf { it.isNotEmpty() }?.let { File(it).absolutePath } ?: visibleUrl
            // With no player yet nothing plays; when onVideoPlayerReady sets one, the videoPlayer
            // key changes and this effect reruns to set it up.
            videoPlayer.value?.apply {
                visibility = View.VISIBLE
                setUp(videoPath, true, "")
                setVideoAllCallBack(object : GSYSampleCallBack() {
                    override fun onAutoComplete(url: String?, vararg objects: Any?) {
                        super.onAutoComplete(url, *objects)
                        //视频播完后切到下一条
                        if (!isStopped.value && ads.value.isNotEmpty()) {
                            currentIndex.intValue = (currentIndex.intValue + 1) % ads.value.size
                        }
                    }
                })
                startPlayLogic()
            }
            // Returns before the shared advance at the end, which the completion callback replaces
            // for video.
            return@LaunchedEffect
        }

        //处理图片广告
        showVideo.value = false
        // A single image is shown with no wait; the advance below computes (0 + 1) % 1 = 0, the
        // same value, so the loop is not relaunched and the image stays until another key changes.
        if (ads.value.size == 1) {
            currentImageUrl.value = visibleUrl
            incomingImageUrl.value = null
            showIncomingImage.value = false
        } else {
            when {
                //首次显示图片
                currentImageUrl.value.isNullOrBlank() -> {
                    currentImageUrl.value = visibleUrl
                    incomingImageUrl.value = null
                    showIncomingImage.value = false
                    delay(AD_IMAGE_INTERVAL_MS)
                }
                //当前只有2条广告时，第一条只停留，不切换。
                ads.value.size == 2 && currentIndex.intValue == 0 && !twoItemsFirstShown.value -> {
                    // Trace for two ads A and B: A appears plainly, B slides in, and back at index
                    // 0 this branch puts A straight onto the base for one more stay; later returns
                    // to A animate like any other item.
                    twoItemsFirstShown.value = true
                    currentImageUrl.value = visibleUrl
                    incomingImageUrl.value = null
                    showIncomingImage.value = false
                    delay(AD_IMAGE_INTERVAL_MS)
                }
                //切换到相同图片时，不播放切换动画，只等待5秒
                currentImageUrl.value == visibleUrl -> {
                    delay(AD_IMAGE_INTERVAL_MS)
                }
                //播放图片切换动画
                else -> {
                    currentAnimStyle.value = pickRandomAnimStyle()
                    tileSeed.intValue = Random.nextInt()
                    incomingImageUrl.value = visibleUrl
                    showIncomingImage.value = true

                    when (currentAnimStyle.value) {
                        BannerAnimStyle.SlideLeft -> {
                            // The overlay starts one container width to the right (300 px by
                            // default) and slides to 0 over the base image.
                            translationXAnim.snapTo(containerWidthPx.floatValue)
                            alphaAnim.snapTo(1f)
                            scaleAnim.snapTo(1f)
                            tileProgressAnim.snapTo(0f)
                            translationXAnim.animateTo(0f, tween(AD_TRANSITION_DURATION_MS))
                        }
                        BannerAnimStyle.SlideRight -> {
                            // Mirror of SlideLeft: it starts one width to the left.
                            translationXAnim.snapTo(-containerWidthPx.floatValue)
                            alphaAnim.snapTo(1f)
                            scaleAnim.snapTo(1f)
                            tileProgressAnim.snapTo(0f)
                            translationXAnim.animateTo(0f, tween(AD_TRANSITION_DURATION_MS))
                        }
                        BannerAnimStyle.Fade -> {
                            translationXAnim.snapTo(0f)
                            alphaAnim.snapTo(0f)
                            scaleAnim.snapTo(1f)
                            tileProgressAnim.snapTo(0f)
                            alphaAnim.animateTo(1f, tween(AD_TRANSITION_DURATION_MS))
                        }
                        BannerAnimStyle.ScaleFade -> {
                            translationXAnim.snapTo(0f)
                            alphaAnim.snapTo(0f)
                            // Starts 8% larger and shrinks to normal size while fading in.
                            scaleAnim.snapTo(1.08f)
                            tileProgressAnim.snapTo(0f)
                            // coroutineScope returns only after both parallel animations end, so
                            // the swap below waits for the whole transition.
                            coroutineScope {
                                launch { alphaAnim.animateTo(1f, tween(AD_TRANSITION_DURATION_MS)) }
                                launch { scaleAnim.animateTo(1f, tween(AD_TRANSITION_DURATION_MS)) }
                            }
                        }
                        BannerAnimStyle.TileReveal -> {
                            translationXAnim.snapTo(0f)
                            alphaAnim.snapTo(1f)
                            scaleAnim.snapTo(1f)
                            tileProgressAnim.snapTo(0f)
                            tileProgressAnim.animateTo(1f, tween(AD_TRANSITION_DURATION_MS + 120))
                        }
                    }

                    // The base switches to the new image before the overlay is hidden, so removing
                    // the overlay leaves the same picture visible; the animations are then reset
                    // for the next transition.
                    currentImageUrl.value = visibleUrl
                    incomingImageUrl.value = null
                    showIncomingImage.value = false
                    resetAnimStates(translationXAnim, alphaAnim, scaleAnim, tileProgressAnim)
                    delay(AD_IMAGE_INTERVAL_MS)
                }
            }
        }

        // Reached only after the wait finishes, because cancelling this effect during delay skips
        // it; writing the index relaunches the loop for the next item.
        if (!isStopped.value && ads.value.isNotEmpty()) {
            // 顺序循环到下一条
            currentIndex.intValue = (currentIndex.intValue + 1) % ads.value.size
        }
    }

    // UI 布局
    //动画layer
    Box(
        modifier = modifier.fillMaxSize().onSizeChanged { size ->
            containerWidthPx.floatValue = size.width.toFloat().coerceAtLeast(1f)
            // coerceAtLeast(1f) keeps each stored dimension at least one pixel even when the
            // layout is zero-sized.
            containerHeightPx.floatValue = size.height.toFloat().coerceAtLeast(1f)
        },
        contentAlignment = Alignment.TopStart
    ) {
        // The base layer shows the current image or, while showVideo is true, the video player it
        // reports through onVideoPlayerReady.
        BannerMediaView(
            modifier = Modifier.fillMaxSize(),
            bgImageUrl = currentImageUrl.value,
            showVideo = showVideo.value,
            cornerRadiusPx = cornerRadiusPx,
            targetWidthPx = containerWidthPx.floatValue.toInt(), // ✅ 传递宽高
            targetHeightPx = containerHeightPx.floatValue.toInt(),
            onVideoPlayerReady = { player -> videoPlayer.value = player }
        )
        //新图片切入动画层
        if (showIncomingImage.value && !incomingImageUrl.value.isNullOrBlank()) {
            // The overlay is drawn above the base only during a transition and reads the current
            // Animatable values on each recomposition.
            AnimatedIncomingImageLayer(
                modifier = Modifier.fillMaxSize(),
                imageUrl = incomingImageUrl.value ?: "",
                animStyle = currentAnimStyle.value,
                translationX = translationXAnim.value,
                alpha = alphaAnim.value,
                scale = scaleAnim.value,
                tileProgress = tileProgressAnim.value,
                tileSeed = tileSeed.intValue,
                cornerRadiusPx = cornerRadiusPx,
                containerWidthPx = containerWidthPx.floatValue,
                containerHeightPx = containerHeightPx.floatValue
            )
        }
    }
}

//构建广告地址
private fun AdItemModel.buildUrl(): String {
    // Choice order: a non-empty localPath is returned as is; a blank httpUrl gives an empty
    // string; a full http(s) URL is returned as is; any other path drops
    // /uploadFiles/openAd/files/ and is appended to CwdrServerUrls.adhost, so
    // /uploadFiles/openAd/files/a.jpg becomes adhost + a.jpg.
    val localPath = localPath
    if (!localPath.isNullOrEmpty()) return localPath
    val httpUrl = httpUrl ?: ""
    if (httpUrl.isBlank()) return ""
    return if (httpUrl.startsWith("http://") || httpUrl.startsWith("https://")) {
        httpUrl
    } else {
        CwdrServerUrls.adhost+httpUrl.replace("/uploadFiles/openAd/files/", "")
    }
}

//动画样式：AnimatedIncomingImageLayer 按常量名匹配
private enum class BannerAnimStyle { SlideLeft, SlideRight, Fade, ScaleFade, TileReveal }

private fun pickRandomAnimStyle(): BannerAnimStyle {
    // Random.nextInt(5) yields 0 to 4; the values 0, 1 and 2 map one-to-one, while 3 and 4 both
    // give ScaleFade, so ScaleFade comes up two times in five.
    return when (Random.nextInt(5)) {
        0 -> BannerAnimStyle.SlideLeft
        1 -> BannerAnimStyle.SlideRight
        2 -> BannerAnimStyle.Fade
        3 -> BannerAnimStyle.ScaleFade
        else -> BannerAnimStyle.ScaleFade
    }
}

//重置动画
private suspend fun resetAnimStates(
    translationXAnim: Animatable<Float, *>,
    alphaAnim: Animatable<Float, *>,
    scaleAnim: Animatable<Float, *>,
    tileProgressAnim: Animatable<Float, *>
) {
    // These are the resting values: no offset, fully opaque, normal scale and no tile progress.
    translationXAnim.snapTo(0f)
    alphaAnim.snapTo(1f)
    scaleAnim.snapTo(1f)
    tileProgressAnim.snapTo(0f)
}

//应用广告列表
private suspend fun applyAds(
    ads: MutableState<List<AdItemModel>>, currentIndex: MutableIntState,
    twoItemsFirstShown: MutableState<Boolean>, currentImageUrl: MutableState<String?>,
    incomingImageUrl: MutableState<String?>, showIncomingImage: MutableState<Boolean>,
    showVideo: MutableState<Boolean>, videoPlayer: MutableState<StandardGSYVideoPlayer?>,
    translationXAnim: Animatable<Float, *>, alphaAnim: Animatable<Float, *>,
    scaleAnim: Animatable<Float, *>, tileProgressAnim: Animatable<Float, *>,
    sourceAds: List<AdItemModel>, useImg: String,
) {
    // Keeps only the items whose useImg equals the given string exactly.
    val filtered = sourceAds.filter { it.useImg == useImg }
    ALog.i("广告:" + filtered.size)
    // When nothing matches, one placeholder image item is used: an android.resource URI for the
    // image from getPlaceholderLoadingImg, so the carousel always has something to show.
    val finalAds = if (filtered.isEmpty()) {
        val item = AdItemModel()
        item.dataType = 1
        item.localPath = "android.resource://com.miterix.selfopencard/" + getPlaceholderLoadingImg(useImg)
        listOf(item)
    } else {
        filtered
    }
    // All carousel state goes back to its start; with currentImageUrl null, the first image
    // appears without a transition.
    ads.value = finalAds
    currentIndex.intValue = 0
    twoItemsFirstShown.value = false
    currentImageUrl.value = null
    incomingImageUrl.value = null
    showIncomingImage.value = false
    showVideo.value = false
    // The current player is released and dropped, and it stays null until onVideoPlayerReady
    // assigns one; this key change also disposes the lifecycle effect.
    videoPlayer.value?.release()
    videoPlayer.value = null
    resetAnimStates(translationXAnim, alphaAnim, scaleAnim, tileProgressAnim)
}
