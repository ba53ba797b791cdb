/*
 * Shows a three-step guide dialog made of fixed-position images and text, with one button that
 * moves through the steps and then reports completion. HZCodeGuidDialog keeps the step number in
 * composition state and picks which images to draw for that step. Each image goes through
 * SampledBitmapImage, which decodes a downsampled bitmap sized to its target box, shows it in an
 * ImageView and recycles it when it leaves composition. calculateInSampleSize picks the
 * power-of-two sample factor, and toImageViewScaleType turns the Compose scale mode into an
 * ImageView one.
 */
package com.miterix.ui_base.components

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.drawable.BitmapDrawable
import android.content.res.Resources
import android.widget.ImageView
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.viewinterop.AndroidView
import androidx.compose.ui.window.Dialog
import androidx.compose.ui.window.DialogProperties
import com.miterix.ui_base.R
import com.miterix.ui_base.theme.dp
import com.miterix.ui_base.theme.sp

/**
 * Back press or a tap outside calls onDismiss, and pressing the button on step 3 calls onComplete,
 * so a caller has two separate ways the guide can end.
 */
@Composable
fun HZCodeGuidDialog(
    onDismiss: () -> Unit,
    onComplete: () -> Unit
) {
    // Current step, from 1 to 3, starting at 1; remember keeps it across recompositions but not
    // when the dialog leaves composition.
    var state by remember { mutableIntStateOf(1) }
    // Turning off the platform default width lets the fixed-size content below set the dialog's
    // size.
    Dialog(
        onDismissRequest = onDismiss,
        properties = DialogProperties(
            dismissOnBackPress = true,
            dismissOnClickOutside = true,
            usePlatformDefaultWidth = false,
        )
    ) {
        Box(
            modifier = Modifier.fillMaxSize(),
            contentAlignment = Alignment.Center,
        ) {
            // Children of this Box are drawn in declaration order, so later images and texts are
            // painted over earlier ones and over the background.
            Box(
                modifier = Modifier.size(1097.dp(), 597.dp()),
                contentAlignment = Alignment.TopStart
            ) {
                SampledBitmapImage(
                    R.drawable.diaolog_hzcode_bg,
                    1097.dp(),
                    597.dp(),
                    Modifier.fillMaxSize(),
                    contentScale = ContentScale.FillBounds
                )
                // Only the images for the current step are composed, so leaving a step drops its
                // images and their bitmaps are recycled.
                when (state) {
                    1 -> {
                        SampledBitmapImage(
                            R.drawable.diaolog_hzcode_guid_one_long_pic,
                            262.dp(), 541.dp(),
                            Modifier.offset(149.dp(), 56.dp()).size(262.dp(), 541.dp()),
                            contentScale = ContentScale.FillBounds
                        )
                        // Drawn after the long picture, so this strip covers the lower part of it
                        // where they overlap.
                        SampledBitmapImage(
                            R.drawable.diaolog_hzcode_sub_bg,
                            1097.dp(), 350.dp(),
                            Modifier.align(Alignment.BottomStart).size(1097.dp(), 350.dp()),
                            contentScale = ContentScale.FillBounds
                        )
                        SampledBitmapImage(
                            R.drawable.diaolog_hzcode_guid_one_qr_code,
                            360.dp(), 136.dp(),
                            Modifier.offset(100.dp(), 343.dp()).size(360.dp(), 136.dp()),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                    2 -> {
                        SampledBitmapImage(
                            R.drawable.diaolog_hzcode_guid_two_long_pic,
                            262.dp(), 541.dp(),
                            Modifier.offset(154.dp(), 56.dp()).size(262.dp(), 541.dp()),
                            contentScale = ContentScale.FillBounds
                        )
                        SampledBitmapImage(
                            R.drawable.diaolog_hzcode_sub_bg,
                            1097.dp(), 350.dp(),
                            Modifier.align(Alignment.BottomStart).size(1097.dp(), 350.dp()),
                            contentScale = ContentScale.FillBounds
                        )
                        SampledBitmapImage(
                            R.drawable.diaolog_hzcode_guid_two_sub_pic_one,
                            287.dp(), 91.dp(),
                            Modifier.offset(40.dp(), 257.dp()).size(287.dp(), 91.dp()),
                            contentScale = ContentScale.FillBounds
                        )
                        SampledBitmapImage(
                            R.drawable.diaolog_hzcode_guid_two_sub_pic_two,
                            272.dp(), 81.dp(),
                            Modifier.offset(219.dp(), 388.dp()).size(272.dp(), 81.dp()),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                    // Step 3 shows a single image, with no strip underneath.
                    3 -> {
                        SampledBitmapImage(
                            R.drawable.diaolog_hzcode_guid_three_scan_code,
                            320.dp(), 320.dp(),
                            Modifier.offset(110.dp(), 134.dp()).size(320.dp(), 320.dp()),
                            contentScale = ContentScale.FillBounds
                        )
                    }
                }
                // Both texts sit outside the when block, so they appear on every step, on top of
                // the step images.
                Text(
                    text = "轻松了解杭州市民卡新功能",
                    modifier = Modifier.offset(582.dp(), 153.dp()),
                    color = Color.Black,
                    fontWeight = FontWeight.Bold,
                    fontSize = 30.sp(),
                )
                Text(
                    text = "详细内容和相关应用，扫码关注“杭州市民卡公众号”\n或下载“杭州市民卡APP”。",
                    modifier = Modifier.offset(548.dp(), 382.dp()).size(428.dp(), 58.dp()),
                    color = Color.White,
                    fontSize = 18.sp(),
                    textAlign = TextAlign.Center
                )
                // The clip comes before background and clickable, so both the white fill and the
                // touch ripple keep the rounded shape.
                Box(
                    modifier = Modifier
                        .offset(912.dp(), 515.dp())
                        .size(127.dp(), 54.dp())
                        .clip(RoundedCornerShape(12.dp()))
                        .background(Color.White)
                        .clickable {
                            // Step 1 goes to 2 and 2 goes to 3; on step 3 only onComplete is
                            // called and the state stays at 3, so this composable does not close
                            // the dialog itself.
                            when (state) {
                                1 -> state = 2
                                2 -> state = 3
                                3 -> {
                                    onComplete()
                                }
                            }
                        },
                    contentAlignment = Alignment.Center,
                ) {
                    // The label switches on the same state the click handler reads, so it changes
                    // as soon as step 3 is reached.
                    Text(
                        text = if (state == 3) "完成" else "下一步",
                        color = Color(0xFF78AEFF),
                        fontSize = 21.sp()
                    )
                }
            }
        }
    }
}


/**
 * The bitmap is decoded at about the on-screen size instead of at full resource size, which keeps
 * memory low for large artwork.
 */
@Composable
private fun SampledBitmapImage(
    id: Int,
    width: Dp, height: Dp,
    modifier: Modifier = Modifier,
    contentScale: ContentScale = ContentScale.FillBounds
) {
    // The application context is only used for resources here, so the decode does not depend on
    // the dialog's own context.
    val context = androidx.compose.ui.platform.LocalContext.current.applicationContext
    val density = androidx.compose.ui.platform.LocalDensity.current

    // Target size in pixels for the current density; it is passed to the decoder and is also a key
    // for remember.
    val reqW = with(density) { width.roundToPx() }
    val reqH = with(density) { height.roundToPx() }

    // A new bitmap is decoded only when the resource or its pixel size changes; otherwise
    // recompositions reuse the same one.
    val bmp = remember(id, reqW, reqH) {
        decodeSampledBitmapFromResource(
            res = context.resources,
            resId = id,
            reqWidth = reqW,
            reqHeight = reqH
        )
    }

    // Keyed on the bitmap, so the old bitmap is recycled when a new one replaces it or when this
    // image leaves composition.
    DisposableEffect(bmp) {
        onDispose {
            // The isRecycled check keeps a second dispose from calling recycle on the same bitmap
            // again.
            if (!bmp.isRecycled) bmp.recycle()
        }
    }

    // The update block compares bitmaps by reference and only sets the bitmap on the ImageView
    // when it has changed.
    AndroidView(
        factory = { ctx ->
            ImageView(ctx).apply {
                scaleType = contentScale.toImageViewScaleType()
                setImageBitmap(bmp)
            }
        },
        modifier = modifier,
        update = { iv ->
            iv.scaleType = contentScale.toImageViewScaleType()
            if ((iv.drawable as? BitmapDrawable)?.bitmap !== bmp) iv.setImageBitmap(bmp)
        },
        onRelease = { iv ->
            iv.setImageDrawable(null)
        }
    )
}

/**
 * Reads the resource twice: once for its size only, then to decode with the sample factor worked
 * out from that size.
 */
private fun decodeSampledBitmapFromResource(
    res: Resources,
    resId: Int,
    reqWidth: Int,
    reqHeight: Int
): Bitmap {
    // With inJustDecodeBounds set, the decode fills outWidth and outHeight and does not allocate
    // pixel memory.
    val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
    BitmapFactory.decodeResource(res, resId, bounds)

    val opts = BitmapFactory.Options().apply {
        inSampleSize = calculateInSampleSize(bounds, reqWidth, reqHeight)
        // RGB_565 uses two bytes per pixel and has no alpha channel; inDither is asked for to
        // soften colour banding.
        inPreferredConfig = Bitmap.Config.RGB_565
        inDither = true
    }

    // A null result means the resource could not be decoded, so this throws with the resource id
    // instead of returning null.
    return BitmapFactory.decodeResource(res, resId, opts)
        ?: throw IllegalArgumentException("decodeResource failed, resId=$resId")
}

/**
 * Finds the largest power of two that keeps both halved sides at or above the request. For
 * example, a 2000x1200 image with a 1000x600 request gives halves 1000 and 600; factor 1 passes
 * and becomes 2, then 600/2 fails, so it returns 2 and decodes at 1000x600.
 */
private fun calculateInSampleSize(options: BitmapFactory.Options, reqW: Int, reqH: Int): Int {
    val (h, w) = options.outHeight to options.outWidth
    var inSampleSize = 1
    // If the image already fits in both directions, the factor stays 1 and no downsampling
    // happens.
    if (h > reqH || w > reqW) {
        val halfH = h / 2
        val halfW = w / 2
        while ((halfH / inSampleSize) >= reqH && (halfW / inSampleSize) >= reqW) {
            inSampleSize *= 2
        }
    }
    return inSampleSize.coerceAtLeast(1)
}

/**
 * Only Crop, Fit, FillBounds and Inside have a direct ImageView match; any other ContentScale
 * stretches with FIT_XY.
 */
private fun ContentScale.toImageViewScaleType(): ImageView.ScaleType = when (this) {
    ContentScale.Crop -> ImageView.ScaleType.CENTER_CROP
    ContentScale.Fit -> ImageView.ScaleType.FIT_CENTER
    ContentScale.FillBounds -> ImageView.ScaleType.FIT_XY
    ContentScale.Inside -> ImageView.ScaleType.CENTER_INSIDE
    else -> ImageView.ScaleType.FIT_XY
}
