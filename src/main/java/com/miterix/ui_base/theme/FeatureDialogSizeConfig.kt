package com.miterix.ui_base.theme

/**
 * 基础组件框架统一弹窗/按钮/输入框尺寸配置。
 */
data class FeatureDialogSizeConfig(
    val dialogWidthRatio: Float,
    val dialogMaxHeightRatio: Float,
    val cornerRadius: Int,
    val horizontalPadding: Int,
    val verticalPadding: Int,
    val topBadgeSize: Int,
    val noticeImageWidthRatio: Float,
    val noticeImageHeightRatio: Float,
    val buttonHeight: Int,
    val inputHeight: Int,
    val buttonCornerRadius: Int,
    val outlineButtonBorderWidth: Int,
    val spaceMedium: Int,
    val spaceLarge: Int,
    val spaceXLarge: Int,
    val titleTextSize: Int,
    val messageTextSize: Int,
    val messageLineHeight: Int,
    val buttonTextSize: Int,
    val inputTextSize: Int,
    val badgeTextSize: Int,
)
