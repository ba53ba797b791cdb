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

/**
 * 竖屏业务弹窗尺寸（宽度、图片按比例，其余为 dp / sp 数值）。
 */
val portraitFeatureDialogSizeConfig = FeatureDialogSizeConfig(
    dialogWidthRatio = 0.8f,
    dialogMaxHeightRatio = 0.78f,
    cornerRadius = 16,
    horizontalPadding = 28,
    verticalPadding = 30,
    topBadgeSize = 72,
    noticeImageWidthRatio = 0.5f,
    noticeImageHeightRatio = 0.36f,
    buttonHeight = 56,
    inputHeight = 52,
    buttonCornerRadius = 28,
    outlineButtonBorderWidth = 1,
    spaceMedium = 12,
    spaceLarge = 20,
    spaceXLarge = 28,
    titleTextSize = 24,
    messageTextSize = 20,
    messageLineHeight = 28,
    buttonTextSize = 20,
    inputTextSize = 20,
    badgeTextSize = 14,
)

/**
 * 横屏业务弹窗尺寸：横屏下宽度比例更小，其余略紧凑。
 */
val landscapeFeatureDialogSizeConfig = FeatureDialogSizeConfig(
    dialogWidthRatio = 0.45f,
    dialogMaxHeightRatio = 0.8f,
    cornerRadius = 14,
    horizontalPadding = 24,
    verticalPadding = 24,
    topBadgeSize = 64,
    noticeImageWidthRatio = 0.5f,
    noticeImageHeightRatio = 0.36f,
    buttonHeight = 48,
    inputHeight = 46,
    buttonCornerRadius = 24,
    outlineButtonBorderWidth = 1,
    spaceMedium = 10,
    spaceLarge = 16,
    spaceXLarge = 24,
    titleTextSize = 22,
    messageTextSize = 18,
    messageLineHeight = 26,
    buttonTextSize = 18,
    inputTextSize = 18,
    badgeTextSize = 12,
)

/**
 * 按当前方向取业务弹窗尺寸；正方形区域按竖屏处理（由调用方决定 isPortrait）。
 */
fun featureDialogSizeConfig(isPortrait: Boolean): FeatureDialogSizeConfig =
    if (isPortrait) portraitFeatureDialogSizeConfig else landscapeFeatureDialogSizeConfig
