package com.miterix.ui_base.components

import androidx.compose.ui.unit.Dp

/**
 * 业务 Dialog 统一布局尺寸模型。
 */
internal data class FeatureDialogMetrics(
    val dialogWidth: Dp,
    val dialogMaxHeight: Dp,
    val cornerRadius: Dp,
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val topBadgeSize: Dp,
    val noticeImageWidth: Dp,
    val noticeImageHeight: Dp,
    val buttonHeight: Dp,
    val inputHeight: Dp,
    val buttonCornerRadius: Dp,
    val outlineButtonBorderWidth: Dp,
    val spaceMedium: Dp,
    val spaceLarge: Dp,
    val spaceXLarge: Dp,
    val titleTextSize: Int,
    val messageTextSize: Int,
    val messageLineHeight: Int,
    val buttonTextSize: Int,
    val inputTextSize: Int,
    val badgeTextSize: Int
)
