package com.miterix.ui_base.components

import androidx.compose.ui.unit.Dp

/**
 * File-private set of Dp sizes and spacings for the update dialog; being a data class gives
 * equality and copy().
 */
private data class UpdateDialogMetrics(
    val dialogWidth: Dp,
    val dialogMaxHeight: Dp,
    val cornerRadius: Dp,
    val horizontalPadding: Dp,
    val verticalPadding: Dp,
    val topBadgeSize: Dp,
    val progressBarHeight: Dp,
    val noticeImageWidth: Dp,
    val noticeImageHeight: Dp,
    val buttonHeight: Dp,
    val buttonCornerRadius: Dp,
    val spaceSmall: Dp,
    val spaceMedium: Dp,
    val spaceLarge: Dp,
    val spaceXLarge: Dp,
)
