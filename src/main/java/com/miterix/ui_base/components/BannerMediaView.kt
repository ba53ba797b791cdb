/*
 * Draws rounded-corner banner layers in Compose: a background image with an optional video player
 * stacked above it, and an incoming image animated either by layer transforms or by a tile-by-tile
 * reveal. Every image load goes through rememberAdImageRequest, which remembers one Coil request
 * per context, data and size so recomposition reuses it. Animation values come from the caller on
 * each call; only the request and the tile order are remembered here. The video player is not
 * driven here but handed out through a callback.
 */
package com.miterix.ui_base.components

import androidx.compose.ui.graphics.drawscope.clipRect
import androidx.compose.runtime.getValue
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.ClipOp
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import coil.compose.AsyncImage
import coil.compose.rememberAsyncImagePainter
import coil.request.ImageRequest
import com.shuyu.gsyvideoplayer.video.StandardGSYVideoPlayer
import kotlin.random.Random

/**播放器背景/视频层*/
@Composable
fun BannerMediaView(
    modifier: Modifier = Modifier,
    bgImageUrl: String? = null,
    showVideo: Boolean = false,
    cornerRadiusPx: Float = 10f,
    targetWidthPx: Int = 0,
    targetHeightPx: Int = 0,
    onVideoPlayerReady: (StandardGSYVideoPlayer) -> Unit = {},
) {
    // The factory lambda runs once, so it reads this state to reach the latest callback instead of
    // the one captured on first composition.
    val currentOnVideoPlayerReady by rememberUpdatedState(onVideoPlayerReady)
    Box(
        modifier = modifier.clip(RoundedCornerShape(cornerRadiusPx))
    ) {
        // A null or blank URL draws no image, leaving only the clipped box and any video.
        if (!bgImageUrl.isNullOrBlank()) {
            AsyncImage(
                model = rememberAdImageRequest(bgImageUrl, targetWidthPx, targetHeightPx),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Fit,
            )
        }
        // Declared after the image, so the player stacks above it; the transparent background
        // keeps the image visible behind it.
        if (showVideo) {
            AndroidView(
                factory = { ctx ->
                    StandardGSYVideoPlayer(ctx).apply {
                        setBackgroundColor(android.graphics.Color.TRANSPARENT)
                        // The callback also fires from update on every recomposition, so receivers
                        // may get the same player many times.
                        currentOnVideoPlayerReady(this)
                    }
                },
                modifier = Modifier.fillMaxSize(),
                update = { player ->
                    player.setBackgroundColor(android.graphics.Color.TRANSPARENT)
                    currentOnVideoPlayerReady(player)
                },
            )
        }
    }
}


/**
 * Picks the drawing by the enum constant's name, so any enum with these constant names works;
 * other names draw only the empty clipped box.
 */
@Composable
fun AnimatedIncomingImageLayer(
    modifier: Modifier = Modifier,
    imageUrl: String,
    animStyle: Enum<*>,
    translationX: Float,
    alpha: Float,
    scale: Float,
    tileProgress: Float,
    tileSeed: Int,
    cornerRadiusPx: Float,
    containerWidthPx: Float,
    containerHeightPx: Float,
) {
    val clip = RoundedCornerShape(cornerRadiusPx)
    Box(
        modifier = modifier.clip(clip)
    ) {
        when (animStyle.name) {
            "SlideLeft",
            "SlideRight",
            "Fade",
            "ScaleFade" -> {
                // Container size becomes the decode size; if either dimension truncates to zero or
                // less, no size is set.
                val request: ImageRequest = rememberAdImageRequest(
                    imageUrl,
                    containerWidthPx.toInt(),
                    containerHeightPx.toInt(),
                )
                AsyncImage(
                    model = request,
                    contentDescription = null,
                    modifier = Modifier
                        .fillMaxSize()
                        .graphicsLayer {
                            // Scale is applied equally on both axes around the layer's default
                            // centre origin.
                            this.translationX = translationX
                            this.alpha = alpha
                            scaleX = scale
                            scaleY = scale
                        },
                    contentScale = ContentScale.Fit,
                )
            }

            "TileReveal" -> {
                // Only tileProgress and tileSeed matter here; translationX, alpha and scale are
                // ignored.
                TileRevealImageLayer(
                    modifier = Modifier.fillMaxSize(),
                    imageUrl = imageUrl,
                    progress = tileProgress,
                    seed = tileSeed,
                    containerWidthPx = containerWidthPx,
                    containerHeightPx = containerHeightPx,
                )
            }

            else -> {}
        }
    }
}

/**
 * Draws one image through 12 clip cells, each fading in during its own twelfth of progress, in an
 * order fixed by seed.
 */
@Composable
private fun TileRevealImageLayer(
    modifier: Modifier,
    imageUrl: String,
    progress: Float,
    seed: Int,
    containerWidthPx: Float,
    containerHeightPx: Float,
) {
    val painter = rememberAsyncImagePainter(
        model = rememberAdImageRequest(imageUrl, containerWidthPx.toInt(), containerHeightPx.toInt()),
        contentScale = ContentScale.Fit,
    )

    // 随机顺序展开
    val shuffledIndices = remember(seed) {
        (0 until 12).toMutableList().apply { shuffle(Random(seed)) }
    }

    Canvas(
        modifier = modifier
            .fillMaxSize()
    ) {
        // 4 列 × 3 行的网格，按打乱后的顺序逐块淡入
        val cols = 4
        val rows = 3
        val cellW = size.width / cols
        val cellH = size.height / rows
        // Each of the 12 shuffled cells owns one step of progress; this must match the list size.
        val step = 1f / 12f

        shuffledIndices.forEachIndexed { order, index ->
            val col = index % cols
            // Row-major mapping: index 7 gives col 3, row 1.
            val row = index / cols
            // Example: progress 0.54 gives 6.48 - order, so orders 0–5 clamp to 1, order 6 draws
            // at 0.48 and later orders are skipped.
            val local = ((progress - order * step) / step).coerceIn(0f, 1f)
            if (local <= 0f) return@forEachIndexed

            val left = col * cellW
            val top = row * cellH
            val right = left + cellW
            val bottom = top + cellH

            clipRect(
                left = left,
                top = top,
                right = right,
                bottom = bottom,
                clipOp = ClipOp.Intersect,
            ) {
                with(painter) {
                    // Inside clipRect size is still the whole canvas, so each cell shows its own
                    // part of one full image.
                    draw(size = size, alpha = local)
                }
            }
        }
    }
}

/**
 * New requests are built only when context, data or either dimension changes; crossfade is off.
 */
@Composable
fun rememberAdImageRequest(
    data: Any?,
    widthPx: Int,
    heightPx: Int,
): ImageRequest {
    val context = LocalContext.current
    return remember(context, data, widthPx, heightPx) {
        ImageRequest.Builder(context)
            .data(data)
            .crossfade(false)
            .apply {
                // Both dimensions must be positive; otherwise the request carries no explicit
                // size.
                if (widthPx > 0 && heightPx > 0) size(widthPx, heightPx)
            }.build()
    }
}
