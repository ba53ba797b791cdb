/*
 * Draws two full-screen modal update dialogs in Compose: one shows an animated download
 * percentage, the other says an update is running and can offer one action button. Both return
 * early when not visible and wrap a white card in a shared dimmed mask that blocks taps and
 * reports the safe-area size. The card is sized by metrics derived from that size and its
 * orientation. The download dialog animates the incoming progress, then feeds that one animated
 * value to the status texts, the gradient bar and the percentage badge so they stay in step. The
 * caller owns visibility and dismissal; the dialogs hold no state beyond the animation and scroll
 * positions.
 */
package com.miterix.ui_base.components

import androidx.compose.animation.core.FastOutSlowInEasing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.safeDrawing
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.windowInsetsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import com.miterix.ui_base.R
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp
import java.util.Locale

/**
 * Shows download progress for a fraction in 0..1. Values outside that range are clamped rather
 * than rejected, so 1.3 displays as 100.0% and -0.2 as 0.0%.
 */
@Composable
fun UpdateDownloadDialog(
    visible: Boolean,
    progress: Float,
    modifier: Modifier = Modifier,
    title: String = "正在下载安装包",
    tip: String = "下载过程中请勿退出当前页面"
) {
    // Returning before any remembered state means the animation state is dropped while hidden.
    // When the dialog is shown again, the animation starts at the current progress instead of
    // sliding from an old value.
    if (!visible) return

    // Each new progress value eases toward its target over 360 ms. Everything below reads this
    // animated value, not the raw progress, so the completed state appears only once the animation
    // actually reaches 1f.
    val animatedProgress by animateFloatAsState(
        targetValue = progress.coerceIn(0f, 1f),
        animationSpec = tween(durationMillis = 360, easing = FastOutSlowInEasing),
        label = "update_download_progress"
    )
    // Formats with one decimal, so 0.4567 becomes "45.7%". Using the default locale means some
    // locales print a comma as the decimal separator.
    val percentText = String.format(Locale.getDefault(), "%.1f%%", animatedProgress * 100f)

    // The lambda gets the safe-area width and height from DialogMask. The metrics are rebuilt from
    // them, so rotation or resizing switches the layout set.
    DialogMask(modifier = modifier) { maxWidth, maxHeight ->
        val metrics = rememberDialogMetrics(maxWidth, maxHeight)

        // The max height together with the scrolling Column inside keeps a tall card within 78% of
        // the available height; extra content scrolls instead of overflowing.
        Surface(
            modifier = Modifier
                .width(metrics.dialogWidth)
                .heightIn(max = metrics.dialogMaxHeight),
            shape = RoundedCornerShape(metrics.cornerRadius),
            color = Color.White,
            tonalElevation = 0.dp(),
            shadowElevation = 20.dp()
        ) {
            // Modifier order matters here. The gradient is drawn before verticalScroll, so it
            // fills the viewport and stays put. The padding comes after it, so the padding scrolls
            // together with the content.
            Column(
                modifier = Modifier
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFFF5FAFF),
                                Color(0xFFFFFFFF)
                            )
                        )
                    )
                    .verticalScroll(rememberScrollState())
                    .padding(
                        horizontal = metrics.horizontalPadding,
                        vertical = metrics.verticalPadding
                    ),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The circular badge uses a radial gradient clipped to a circle; its size comes
                // from the metrics, 72 in portrait and 64 in landscape.
                Box(
                    modifier = Modifier
                        .size(metrics.topBadgeSize)
                        .clip(CircleShape)
                        .background(
                            Brush.radialGradient(
                                colors = listOf(
                                    Color(0xFF90CAFF),
                                    Color(0xFF4D8FFF)
                                )
                            )
                        ),
                    contentAlignment = Alignment.Center
                ) {
                    Text(
                        text = "↓",
                        color = Color.White,
                        fontSize = 30.sp(),
                        fontWeight = FontWeight.Bold
                    )
                }

                Spacer(modifier = Modifier.height(metrics.spaceLarge))

                Text(
                    text = title,
                    color = Color(0xFF1F2A37),
                    fontSize = 20.sp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(metrics.spaceSmall))

                // Picks one of three texts from the animated value: at or above 1f the completed
                // text, above 0f the in-progress text, and exactly 0f the caller's tip.
                Text(
                    text = when {
                        animatedProgress >= 1f -> "安装包下载完成，准备开始更新"
                        animatedProgress > 0f -> "安装包正在下载，请稍候"
                        else -> tip
                    },
                    color = Color(0xFF667085),
                    fontSize = 20.sp(),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = 28.sp()
                )

                Spacer(modifier = Modifier.height(metrics.spaceXLarge))

                // The same animated value drives the bar, so the bar and the percentage text move
                // together rather than the bar jumping to the raw value.
                FancyDownloadProgressBar(
                    progress = animatedProgress,
                    barHeight = metrics.progressBarHeight,
                    modifier = Modifier.fillMaxWidth()
                )

                Spacer(modifier = Modifier.height(metrics.spaceMedium))

                // SpaceBetween pins the status label to the left edge and the percentage badge to
                // the right edge.
                Row(
                    modifier = Modifier.fillMaxWidth(),
                    horizontalArrangement = Arrangement.SpaceBetween,
                    verticalAlignment = Alignment.CenterVertically
                ) {
                    // Uses the same thresholds as the text above: 1f or more, more than 0f, or 0f.
                    Text(
                        text = when {
                            animatedProgress >= 1f -> "下载完成"
                            animatedProgress > 0f -> "下载中"
                            else -> "等待下载"
                        },
                        color = Color(0xFF47637C),
                        fontSize = 20.sp(),
                        fontWeight = FontWeight.SemiBold
                    )

                    ProgressBadge(
                        text = percentText,
                        fontSize = 20.sp()
                    )
                }
            }
        }
    }
}

/**
 * Informs the user that an update is in progress. Tapping outside the card does nothing; only the
 * optional button calls onDismiss, and hiding the dialog is still up to the caller through
 * visible.
 */
@Composable
fun UpdatingNoticeDialog(
    visible: Boolean,
    modifier: Modifier = Modifier,
    iconRes: Int = R.drawable.function_not_open_icon,
    title: String = "正在进行更新",
    desc: String = "更新完成后将自动重启，关闭提示后更新仍会继续",
    actionText: String? = "后台继续更新",
    onDismiss: () -> Unit = {}
) {
    if (!visible) return

    // Shares the mask and metrics with the download dialog, so both cards get the same width,
    // corners and padding on a given screen.
    DialogMask(modifier = modifier) { maxWidth, maxHeight ->
        val metrics = rememberDialogMetrics(maxWidth, maxHeight)

        Surface(
            modifier = Modifier
                .width(metrics.dialogWidth)
                .heightIn(max = metrics.dialogMaxHeight),
            shape = RoundedCornerShape(metrics.cornerRadius),
            color = Color.White,
            tonalElevation = 0.dp(),
            shadowElevation = 20.dp()
        ) {
            Column(
                modifier = Modifier
                    .background(
                        Brush.verticalGradient(
                            colors = listOf(
                                Color(0xFFF5FAFF),
                                Color(0xFFFFFFFF)
                            )
                        )
                    )
                    .verticalScroll(rememberScrollState())
                    .padding(
                        horizontal = metrics.horizontalPadding,
                        vertical = metrics.verticalPadding
                    ),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // The image size scales with the dialog width rather than being fixed. In portrait
                // with a 320 wide card it is 0.36×320 by 0.26×320, about 115.2 by 83.2.
                Image(
                    painter = painterResource(iconRes),
                    contentDescription = "updating_notice_icon",
                    modifier = Modifier
                        .width(metrics.noticeImageWidth)
                        .height(metrics.noticeImageHeight),
                    contentScale = ContentScale.Fit
                )

                Spacer(modifier = Modifier.height(metrics.spaceLarge))

                Text(
                    text = title,
                    color = Color(0xFF1F2A37),
                    fontSize = 20.sp(),
                    fontWeight = FontWeight.Bold,
                    textAlign = TextAlign.Center
                )

                Spacer(modifier = Modifier.height(metrics.spaceMedium))

                Text(
                    text = desc,
                    color = Color(0xFF667085),
                    fontSize = 20.sp(),
                    fontWeight = FontWeight.Medium,
                    textAlign = TextAlign.Center,
                    lineHeight = 30.sp()
                )

                // A null, empty or whitespace-only actionText hides the button and its spacer.
                // Inside the branch actionText is smart-cast to non-null for the Text below.
                if (!actionText.isNullOrBlank()) {
                    Spacer(modifier = Modifier.height(metrics.spaceXLarge))

                    // All four elevation states are zero, so the button stays flat when pressed,
                    // focused or hovered.
                    Button(
                        onClick = onDismiss,
                        modifier = Modifier
                            .fillMaxWidth()
                            .height(metrics.buttonHeight),
                        shape = RoundedCornerShape(metrics.buttonCornerRadius),
                        colors = ButtonDefaults.buttonColors(
                            containerColor = Color(0xFF4C8EFF),
                            contentColor = Color.White
                        ),
                        elevation = ButtonDefaults.buttonElevation(
                            defaultElevation = 0.dp(),
                            pressedElevation = 0.dp(),
                            focusedElevation = 0.dp(),
                            hoveredElevation = 0.dp()
                        )
                    ) {
                        Text(
                            text = actionText,
                            fontSize = 20.sp(),
                            fontWeight = FontWeight.Bold
                        )
                    }
                }
            }
        }
    }
}

/**
 * A full-screen translucent scrim that centers the dialog and passes the measured constraints to
 * the content as maxWidth and maxHeight.
 */
@Composable
private fun DialogMask(
    modifier: Modifier = Modifier,
    content: @Composable (maxWidth: androidx.compose.ui.unit.Dp, maxHeight: androidx.compose.ui.unit.Dp) -> Unit
) {
    // Remembered so the same interaction source survives recompositions of the mask.
    val interactionSource = remember { MutableInteractionSource() }
    // The background comes before the inset padding, so the scrim also covers the system bar
    // areas. The constraints handed to content are the size left after the safe-drawing insets.
    BoxWithConstraints(
        modifier = modifier
            .fillMaxSize()
            .background(Color(0x70000000))
            .windowInsetsPadding(
                WindowInsets.safeDrawing
            )
            // Swallows taps so nothing behind the mask reacts to them.
            .clickable(
                interactionSource = interactionSource,
                indication = null,
                onClick = {}
            ),
        contentAlignment = Alignment.Center
    ) {
        // maxWidth and maxHeight are properties of BoxWithConstraintsScope, the constraint size in
        // dp.
        content(maxWidth, maxHeight)
    }
}

/**
 * Draws a pill-shaped track with a gradient fill whose width is the progress fraction, plus a
 * round knob at the fill's end.
 */
@Composable
private fun FancyDownloadProgressBar(
    progress: Float,
    barHeight: androidx.compose.ui.unit.Dp,
    modifier: Modifier = Modifier
) {
    // Clamped again here because fillMaxWidth expects a fraction in 0..1.
    val safeProgress = progress.coerceIn(0f, 1f)
    // A 999 corner radius is clamped by Compose to half of the shorter side, which gives a full
    // capsule at any bar height.
    val barShape = RoundedCornerShape(999.dp())

    Box(
        modifier = modifier
            .height(barHeight)
            .clip(barShape)
            .background(Color(0xFFEAF2FF))
            .border(
                width = 1.dp(),
                color = Color(0xFFD7E6FF),
                shape = barShape
            )
    ) {
        // The fill is clipped to the same capsule shape, so its right end stays rounded at every
        // width. At 0f it has zero width.
        Box(
            modifier = Modifier
                .fillMaxHeight()
                .fillMaxWidth(safeProgress)
                .clip(barShape)
                .background(
                    Brush.horizontalGradient(
                        colors = listOf(
                            Color(0xFF86C9FF),
                            Color(0xFF559AFF),
                            Color(0xFF3C70FF)
                        )
                    )
                )
        ) {
            // The knob appears only once there is a visible fill to sit on.
            if (safeProgress > 0f) {
                // The knob is 48% of the bar height but at least 8. A 20 high bar gives 9.6, an 18
                // high bar gives 8.64, and a 12 high bar gives 5.76, which is raised to 8.
                Box(
                    modifier = Modifier
                        .align(Alignment.CenterEnd)
                        .padding(end = 6.dp())
                        .size(
                            size = (barHeight * 0.48f).coerceAtLeast(8.dp())
                        )
                        .clip(CircleShape)
                        .background(Color.White.copy(alpha = 0.94f))
                )
            }
        }
    }
}

/**
 * Renders text in a capsule chip whose size follows the text plus 16 horizontal and 8 vertical
 * padding.
 */
@Composable
private fun ProgressBadge(
    text: String,
    fontSize: androidx.compose.ui.unit.TextUnit,
    modifier: Modifier = Modifier
) {
    // It clips first and then draws background and border with the same capsule shape, so the fill
    // and outline share one outline.
    Box(
        modifier = modifier
            .clip(RoundedCornerShape(999.dp()))
            .background(Color(0xFFEEF4FF))
            .border(
                width = 1.dp(),
                color = Color(0xFFD9E8FF),
                shape = RoundedCornerShape(999.dp())
            )
            .padding(horizontal = 16.dp(), vertical = 8.dp()),
        contentAlignment = Alignment.Center
    ) {
        Text(
            text = text,
            color = Color(0xFF2F67F6),
            fontSize = fontSize,
            fontWeight = FontWeight.Bold
        )
    }
}

/**
 * Holds every size the two dialogs use. rememberDialogMetrics creates one set for portrait and one
 * for landscape, and each dialog reads only the fields it needs.
 */
private data class UpdateDialogMetrics(
    val dialogWidth: androidx.compose.ui.unit.Dp,
    val dialogMaxHeight: androidx.compose.ui.unit.Dp,
    val cornerRadius: androidx.compose.ui.unit.Dp,
    val horizontalPadding: androidx.compose.ui.unit.Dp,
    val verticalPadding: androidx.compose.ui.unit.Dp,
    val topBadgeSize: androidx.compose.ui.unit.Dp,
    val progressBarHeight: androidx.compose.ui.unit.Dp,
    val noticeImageWidth: androidx.compose.ui.unit.Dp,
    val noticeImageHeight: androidx.compose.ui.unit.Dp,
    val buttonHeight: androidx.compose.ui.unit.Dp,
    val buttonCornerRadius: androidx.compose.ui.unit.Dp,
    val spaceSmall: androidx.compose.ui.unit.Dp,
    val spaceMedium: androidx.compose.ui.unit.Dp,
    val spaceLarge: androidx.compose.ui.unit.Dp,
    val spaceXLarge: androidx.compose.ui.unit.Dp
)

/**
 * Despite its name, it calculates the metrics directly on every call without remember. The width
 * and max height are always 80% and 78% of the constraints, and only the fixed sizes and image
 * ratios depend on orientation.
 */
@Composable
private fun rememberDialogMetrics(
    maxWidth: androidx.compose.ui.unit.Dp,
    maxHeight: androidx.compose.ui.unit.Dp
): UpdateDialogMetrics {
    val dialogWidth = maxWidth * 0.8f
    val dialogMaxHeight = maxHeight * 0.78f
    /**
     * A square area counts as portrait. With 400 by 800 the card is 320 wide with at most 624
     * height. With 800 by 400 it is 640 wide with at most 312 height, using the landscape set.
     */
    val isPortrait = maxHeight >= maxWidth

    return if (isPortrait) {
        UpdateDialogMetrics(
            dialogWidth = dialogWidth,
            dialogMaxHeight = dialogMaxHeight,
            cornerRadius = 30.dp(),
            horizontalPadding = 28.dp(),
            verticalPadding = 30.dp(),
            topBadgeSize = 72.dp(),
            progressBarHeight = 20.dp(),
            noticeImageWidth = dialogWidth * 0.36f,
            noticeImageHeight = dialogWidth * 0.26f,
            buttonHeight = 68.dp(),
            buttonCornerRadius = 18.dp(),
            spaceSmall = 10.dp(),
            spaceMedium = 14.dp(),
            spaceLarge = 22.dp(),
            spaceXLarge = 28.dp()
        )
    } else {
        // The landscape set uses smaller spacing, badge, bar and button sizes. It also uses
        // smaller image ratios, because the card width is the larger screen side here: 0.22×640 by
        // 0.16×640 gives about 140.8 by 102.4.
        UpdateDialogMetrics(
            dialogWidth = dialogWidth,
            dialogMaxHeight = dialogMaxHeight,
            cornerRadius = 28.dp(),
            horizontalPadding = 30.dp(),
            verticalPadding = 24.dp(),
            topBadgeSize = 64.dp(),
            progressBarHeight = 18.dp(),
            noticeImageWidth = dialogWidth * 0.22f,
            noticeImageHeight = dialogWidth * 0.16f,
            buttonHeight = 64.dp(),
            buttonCornerRadius = 16.dp(),
            spaceSmall = 8.dp(),
            spaceMedium = 12.dp(),
            spaceLarge = 18.dp(),
            spaceXLarge = 24.dp()
        )
    }
}
