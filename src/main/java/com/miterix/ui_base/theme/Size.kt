/*
 * Resolves fixed pixel sizes for buttons, config labels, a loading dialog and a feature dialog by
 * matching Build.MODEL against four model lists in CommonConstants. It then converts those pixel
 * counts to Compose Dp and TextUnit through the current LocalDensity. Each top-level value is a
 * when expression over the model, so it is worked out once, when the file's properties are first
 * initialized. Layout code reads a size here and passes it to dp() or sp(), or to the extension
 * forms at the end, inside a composable, since those read LocalDensity.current.
 */
package com.miterix.ui_base.theme

import android.os.Build
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import com.miterix.shared.common.CommonConstants

/**
 * The first matching list wins, so a model found in two lists takes the earlier branch. A model in
 * no list gets Pair(200, 66), the same as the landscape 720 branch, and each model-keyed value
 * below likewise falls back to its landscape 720 value.
 */
val normalBtnSize: Pair<Int, Int> = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> Pair(272 , 110)
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> Pair(300 , 99)
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> Pair(200 , 80)
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> Pair(200 , 66)
    else -> { Pair(200, 66) }
}

/**
 * This is a plain pixel count meant for sp(): on a device with density 2.0 and font scale 1.0, 40
 * becomes 20.sp.
 */
val normalButtonTextSize: Int = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> 40
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> 45
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> 40
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> 30
    else -> { 30 }
}

val normalButtonCornerSize: Int = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> 16
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> 12
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> 8
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> 8
    else -> { 8 }
}

val ConfigLabelTextSize: Int = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> { 30 }
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> { 33 }
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> { 30 }
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> { 22 }
    else -> { 22 }
}

val ConfigInputCornerSize: Int = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> { 16 }
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> { 12 }
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> { 8 }
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> { 8 }
    else -> { 8 }
}

/**
 * Only the portrait 720 list gets the smaller Pair(593, 399), and every other model, known or not,
 * gets Pair(942, 582).
 */
val loadingDialogSize: Pair<Int, Int> = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> { Pair(942, 582) }
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> { Pair(942, 582) }
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> { Pair(593, 399) }
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> { Pair(942, 582) }
    else -> { Pair(942, 582) }
}

/**
 * This follows the same split as loadingDialogSize: 273 for portrait 720 and 436 otherwise.
 */
val loadingDialogBannerHeight: Int = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> { 436 }
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> { 436 }
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> { 273 }
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> { 436 }
    else -> { 436 }
}

/**
 * Every branch yields 66, so the model makes no difference here, and the same holds for
 * loadingDialogTextSize at 20.
 */
val loadingDialogViewSize: Int = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> { 66 }
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> { 66 }
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> { 66 }
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> { 66 }
    else -> { 66 }
}

val loadingDialogTextSize: Int = when (Build.MODEL) {
    in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> { 20 }
    in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> { 20 }
    in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> { 20 }
    in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> { 20 }
    else -> { 20 }
}

/**
 * Groups the feature dialog measurements so featureDialogSize can return a whole set at once. The
 * Fraction fields are Floats, from 0.16 to 0.8 in the sets below, and the Int fields are pixel
 * counts for dp() or sp().
 */
data class FeatureDialogLayoutSize(
    val widthFraction: Float,
    val heightFraction: Float,
    val headerPaddingTop: Int,
    val headerPaddingHorizontal: Int,
    val headerPaddingBottom: Int,
    val titleTextSize: Int,
    val tabItemWidthFraction: Float,
    val tabItemHeightFraction: Float,
    val tabItemPaddingHorizontal: Int,
    val tabItemPaddingVertical: Int,
    val tabItemTextSize: Int,
    val tabIndicatorHeight: Int,
    val contentPadding: Int,
    val nodeTextSize: Int,
    val nodeIconBoxSize: Int,
    val nodeLabelSpacing: Int,
    val nodeCornerRadius: Int,
    val nodePaddingHorizontal: Int,
    val nodePaddingVertical: Int,
    val nodeMinWidth: Int,
    val nodeMinHeight: Int,
)

val portraitFeatureDialogSize = FeatureDialogLayoutSize(
    widthFraction = 0.8f,
    heightFraction = 0.78f,
    headerPaddingTop = 30,
    headerPaddingHorizontal = 28,
    headerPaddingBottom = 30,
    titleTextSize = 72,
    tabItemWidthFraction = 0.36f,
    tabItemHeightFraction = 0.26f,
    tabItemPaddingHorizontal = 68,
    tabItemPaddingVertical = 68,
    tabItemTextSize = 18,
    tabIndicatorHeight = 1,
    contentPadding = 14,
    nodeTextSize = 22,
    nodeIconBoxSize = 28,
    nodeLabelSpacing = 23,
    nodeCornerRadius = 23,
    nodePaddingHorizontal = 35,
    nodePaddingVertical = 23,
    nodeMinWidth = 23,
    nodeMinHeight = 35,
)

/**
 * Only featureDialogSize uses this, for models in no list when isPortrait is false, because no
 * model list maps to it.
 */
val defaultLandscapeFeatureDialogSize = FeatureDialogLayoutSize(
    widthFraction = 0.8f,
    heightFraction = 0.78f,
    headerPaddingTop = 28,
    headerPaddingHorizontal = 30,
    headerPaddingBottom = 24,
    titleTextSize = 64,
    tabItemWidthFraction = 0.22f,
    tabItemHeightFraction = 0.16f,
    tabItemPaddingHorizontal = 64,
    tabItemPaddingVertical = 64,
    tabItemTextSize = 16,
    tabIndicatorHeight = 1,
    contentPadding = 12,
    nodeTextSize = 18,
    nodeIconBoxSize = 24,
    nodeLabelSpacing = 20,
    nodeCornerRadius = 20,
    nodePaddingHorizontal = 30,
    nodePaddingVertical = 20,
    nodeMinWidth = 20,
    nodeMinHeight = 30,
)

val landscape720FeatureDialogSize = FeatureDialogLayoutSize(
    widthFraction = 0.8f,
    heightFraction = 0.78f,
    headerPaddingTop = 30,
    headerPaddingHorizontal = 38,
    headerPaddingBottom = 38,
    titleTextSize = 72,
    tabItemWidthFraction = 0.36f,
    tabItemHeightFraction = 0.26f,
    tabItemPaddingHorizontal = 66,
    tabItemPaddingVertical = 76,
    tabItemTextSize = 18,
    tabIndicatorHeight = 1,
    contentPadding = 14,
    nodeTextSize = 22,
    nodeIconBoxSize = 28,
    nodeLabelSpacing = 29,
    nodeCornerRadius = 32,
    nodePaddingHorizontal = 40,
    nodePaddingVertical = 30,
    nodeMinWidth = 29,
    nodeMinHeight = 30,
)

/**
 * This holds the same field values as landscape720FeatureDialogSize, so the two compare equal as
 * data class instances.
 */
val landscape1080FeatureDialogSize = FeatureDialogLayoutSize(
    widthFraction = 0.8f,
    heightFraction = 0.78f,
    headerPaddingTop = 30,
    headerPaddingHorizontal = 38,
    headerPaddingBottom = 38,
    titleTextSize = 72,
    tabItemWidthFraction = 0.36f,
    tabItemHeightFraction = 0.26f,
    tabItemPaddingHorizontal = 66,
    tabItemPaddingVertical = 76,
    tabItemTextSize = 18,
    tabIndicatorHeight = 1,
    contentPadding = 14,
    nodeTextSize = 22,
    nodeIconBoxSize = 28,
    nodeLabelSpacing = 29,
    nodeCornerRadius = 32,
    nodePaddingHorizontal = 40,
    nodePaddingVertical = 30,
    nodeMinWidth = 29,
    nodeMinHeight = 30,
)

/**
 * toDp divides the pixel value by the screen density: with density 2.75, dp(66f) gives 24.0.dp. It
 * is callable only from a composable, because LocalDensity.current is read during composition.
 */
@Composable
fun dp(value: Float): Dp = with(LocalDensity.current) { value.toDp() }

@Composable
fun dp(value: Int): Dp = with(LocalDensity.current) { value.toDp() }

/**
 * toSp divides by density times font scale, so the result follows the user's font scale: density
 * 2.0 and font scale 1.5 turn sp(30f) into 10.sp.
 */
@Composable
fun sp(value: Float): TextUnit = with(LocalDensity.current) { value.toSp() }

@Composable
fun sp(value: Int): TextUnit = with(LocalDensity.current) { value.toSp() }

/**
 * isPortrait is read only when Build.MODEL is in none of the four lists, and a known model gets
 * its set regardless of the current orientation.
 */
fun featureDialogSize(isPortrait: Boolean): FeatureDialogLayoutSize {
    // Unlike the values above, this checks the landscape 720 list first, so a model listed in
    // several lists would resolve differently here than in normalBtnSize and the rest.
    return when (Build.MODEL) {
        in CommonConstants.LANDSCAPE_720_DEVICE_MODEL -> landscape720FeatureDialogSize
        in CommonConstants.LANDSCAPE_1080_DEVICE_MODEL -> landscape1080FeatureDialogSize
        in CommonConstants.PORTRAIT_1080_DEVICE_MODEL -> portraitFeatureDialogSize
        in CommonConstants.PORTRAIT_720_DEVICE_MODEL -> portraitFeatureDialogSize
        // Unknown models fall back to the current orientation
        else -> if (isPortrait) portraitFeatureDialogSize else defaultLandscapeFeatureDialogSize
    }
}

/**
 * Call forms of dp() and sp() above: 66.dp() is dp(66), read as physical pixels. The JVM names differ
 * from dp()/sp(), whose signatures they would otherwise share.
 */
@Composable
@JvmName("intDp")
fun Int.dp(): Dp = dp(this)

@Composable
@JvmName("floatDp")
fun Float.dp(): Dp = dp(this)

@Composable
@JvmName("intSp")
fun Int.sp(): TextUnit = sp(this)

@Composable
@JvmName("floatSp")
fun Float.sp(): TextUnit = sp(this)

/**
 * Property forms of the same: 66.dp is dp(66), physical pixels.
 */
val Int.dp: Dp @Composable get() = dp(this)

/**
 * The getter is composable too, so 66.dp and 1.5f.dp can be read only inside composition. As
 * properties these compile to getters, so they need no JvmName.
 */
val Float.dp: Dp @Composable get() = dp(this)

val Int.sp: TextUnit @Composable get() = sp(this)

val Float.sp: TextUnit @Composable get() = sp(this)
