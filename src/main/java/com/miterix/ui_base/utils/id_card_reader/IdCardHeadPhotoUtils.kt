/*
 * Decodes the head-photo bytes with CardReaderUtils and encodes a possibly scaled copy. The inner
 * try turns any scaling or encoding exception into null, so the fallback runs on the still-live
 * source. The outer finally recycles both bitmaps whichever path ran.
 */
package com.miterix.ui_base.utils.id_card_reader

import android.graphics.Bitmap
import android.util.Base64

import com.valvora.sikimage.ImageConvertUtils
import com.miterix.id_card_reader.CardReaderUtils

import java.io.ByteArrayOutputStream

/**
 * 把身份证头像数据转为 Base64：长边超过 200px 时先等比缩小，再以 JPEG（质量 90）编码。
 *
 * 缩放或编码失败时改用 [ImageConvertUtils.bitmapToBase64] 对原图编码。
 */
fun encodeIdCardHeadPhotoBase64(headPhoto: ByteArray?): String {
    val source = CardReaderUtils.getInstance().getHeadPhoto(headPhoto)
    var scaled: Bitmap? = null
    return try {
        val out = try {
            val w = source.width
            val h = source.height
            scaled = if (w > 200 || h > 200) {
                // Scaling fits the longer side to 200, e.g. a 400x300 photo gives m = 0.5 and a
                // 200x150 copy.
                val m = 200f / maxOf(w, h)
                // The original is recycled after a successful encode only when a new bitmap was created.
                Bitmap.createScaledBitmap(source, (w * m).toInt(), (h * m).toInt(), true)
            } else {
                source
            }
            ByteArrayOutputStream().use { bos ->
                scaled.compress(Bitmap.CompressFormat.JPEG, 90, bos)
                Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
            }.also { if (scaled !== source && !source.isRecycled) source.recycle() }
        } catch (e: Exception) {
            null
        }
        out ?: ImageConvertUtils.bitmapToBase64(source) ?: ""
    } finally {
        // scaled stays null if createScaledBitmap throws; when no scaling happened it is the
        // source itself, which is recycled just below.
        if (scaled != null && scaled !== source && !scaled.isRecycled) {
            scaled.recycle()
        }
        if (!source.isRecycled) {
            source.recycle()
        }
    }
}
