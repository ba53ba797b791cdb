/*
 * Decodes a Base64 image string, which may carry a prefix ending in "base64,", and re-encodes it
 * as JPEG or WebP, aiming for no more than maxSizeKB. A bounds-only decode picks a power-of-two
 * sample size so each decoded side is at most about 1024 px. Then comes a quality-95 attempt, then
 * a binary search over quality, and if the result is still too large, repeated downscaling.
 * Replaced intermediate bitmaps are recycled as the loop goes, and the decoded bitmap is recycled
 * in a finally block. On any failure the input comes back with only its prefix removed, so the
 * result never has the prefix.
 */
package com.miterix.shared.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.util.Base64
import com.valvora.alogx.ALog
import java.io.ByteArrayOutputStream
import kotlin.math.max

private const val tag = "证件照压缩"

fun String.cropIdFaceAndCompressToBase64(
    maxSizeKB: Int = 400,
    rotationDegrees: Int = 0,
    preferWebpLossy: Boolean = false
): String {
    // The limit applies to the encoded image bytes, not to the Base64 text, which is about a third
    // longer.
    val maxBytes = maxSizeKB * 1024
    return runCatching {
        // If "base64," is absent, the whole string is treated as Base64.
        val rawBase64 = substringAfter("base64,", this)
        val sourceBytes = Base64.decode(rawBase64, Base64.DEFAULT)
        ALog.i(tag, "开始处理：目标大小=${maxSizeKB}KB(${maxBytes}字节)，输入Base64长度=${rawBase64.length}，解码字节=${sourceBytes.size}")
        // inJustDecodeBounds fills outWidth and outHeight without allocating pixels, so the sample
        // size can be chosen before the full decode.
        val bounds = BitmapFactory.Options().apply { inJustDecodeBounds = true }
        BitmapFactory.decodeByteArray(sourceBytes, 0, sourceBytes.size, bounds)

        val sampleSize = calculateInSampleSize(
            width = bounds.outWidth,
            height = bounds.outHeight,
            reqWidth = 1024,
            reqHeight = 1024
        )

        val decodeOptions = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val decodedBitmap: Bitmap? = BitmapFactory.decodeByteArray(
            sourceBytes, 0, sourceBytes.size, decodeOptions
        )
        // On a null decode the stripped input is returned as is, with no size check.
        val bitmap = decodedBitmap
            ?: run {
                ALog.i(tag, "图片解码失败：无法得到Bitmap，直接返回原Base64（可能仍然过大）")
                return@runCatching rawBase64
            }
        ALog.i(tag, "图片解码成功：原始尺寸=${bounds.outWidth}x${bounds.outHeight}，采样率=$sampleSize，解码后=${bitmap.width}x${bitmap.height}")
        try {
            fun encode(quality: Int, source: Bitmap): ByteArray {
                return ByteArrayOutputStream().use { output ->
                    source.compress(
                        if (preferWebpLossy) Bitmap.CompressFormat.WEBP else Bitmap.CompressFormat.JPEG,
                        quality,
                        output
                    )
                    output.toByteArray()
                }
            }

            // The search only runs when the quality-95 encode is over the limit.
            fun compressBitmapToTargetBase64(source: Bitmap, targetBytes: Int): String {
                // Binary search for the highest quality that fits the target size
                fun bestByQuality(s: Bitmap): ByteArray {
                    // Binary search over quality 10..95 keeps the highest quality that fits. If
                    // none fits, it falls back to quality 10, which may still exceed targetBytes
                    // and so triggers scaling.
                    var low = 10
                    var high = 95
                    var best: ByteArray? = null
                    while (low <= high) {
                        val mid = (low + high) / 2
                        val encoded = encode(mid, s)
                        if (encoded.size <= targetBytes) {
                            best = encoded
                            low = mid + 1
                        } else {
                            high = mid - 1
                        }
                    }
                    return best ?: encode(10, s)
                }

                var current = source
                var bestEncoded = bestByQuality(current)
                if (bestEncoded.size <= targetBytes) {
                    ALog.i(tag, "仅调整质量已满足：字节=${bestEncoded.size}，目标=${targetBytes}")
                    return Base64.encodeToString(bestEncoded, Base64.NO_WRAP)
                }

                // The shrink factor itself shrinks each round, to 0.85, then 0.782, then 0.719,
                // and so on. Scaling stops when the size fits, when the dimensions no longer
                // change, or once either side reaches 200 px or less.
                var scale = 0.85f
                var round = 0
                while (bestEncoded.size > targetBytes) {
                    round++
                    val nextW = max(1, (current.width * scale).toInt())
                    val nextH = max(1, (current.height * scale).toInt())
                    if (nextW == current.width && nextH == current.height) {
                        ALog.i(tag, "缩放停止：尺寸不再变化，第${round}轮，宽=${current.width}，高=${current.height}")
                        break
                    }
                    val scaled = Bitmap.createScaledBitmap(current, nextW, nextH, true)
                    // The source is never recycled here, because the outer finally block owns it.
                    if (current !== source) current.recycleIfNeeded()
                    current = scaled
                    bestEncoded = bestByQuality(current)
                    ALog.i(tag, "缩放压缩：第${round}轮，宽=${nextW}，高=${nextH}，字节=${bestEncoded.size}，目标=${targetBytes}")
                    scale *= 0.92f
                    // This check runs after encoding, so a bitmap of 200 px or less is still used
                    // for the result.
                    if (nextW <= 200 || nextH <= 200) {
                        ALog.i(tag, "缩放停止：尺寸过小，第${round}轮，宽=${nextW}，高=${nextH}")
                        break
                    }
                }
                // Recycles the last scaled copy; its bytes are already held in bestEncoded.
                if (current !== source) current.recycleIfNeeded()
                ALog.i(tag, "压缩结束：最终字节=${bestEncoded.size}，目标字节=${targetBytes}")
                return Base64.encodeToString(bestEncoded, Base64.NO_WRAP)
            }

            val encoded = encode(95, bitmap)
            ALog.i(tag, "首次编码完成：质量=95，编码后字节=${encoded.size}")
            val outBase64 = if (encoded.size <= maxBytes) {
                ALog.i(tag, "首次编码已满足目标：直接返回")
                Base64.encodeToString(encoded, Base64.NO_WRAP)
            } else {
                ALog.i(tag, "首次编码超出目标：进入压缩流程")
                compressBitmapToTargetBase64(bitmap, maxBytes)
            }

            // The decoded output size is for the log only; -1 means it could not be decoded.
            val outputSize = runCatching {
                Base64.decode(outBase64, Base64.DEFAULT).size
            }.getOrDefault(-1)
            ALog.i(tag, "处理结束：输出Base64长度=${outBase64.length}，输出解码字节=${outputSize}，目标字节=${maxBytes}")
            outBase64
        } finally {
            // The finally block runs on success, on early return and on exceptions, so the decoded
            // bitmap is always released once decoding has succeeded.
            bitmap.recycleIfNeeded()
        }
    }.getOrElse { e ->
        ALog.i(tag, "处理异常：直接返回原Base64，原因=${e.message}")
        // Any exception, including malformed Base64, returns the stripped input uncompressed.
        substringAfter("base64,", this)
    }
}

/**
 * Checks isRecycled first, so a bitmap that has already been recycled is skipped.
 */
private fun Bitmap.recycleIfNeeded() {
    if (!isRecycled) {
        recycle()
    }
}

/**
 * Doubles until both sides fit. For 3000x2000 it goes 1, then 2 (1500 > 1024), then 4 (750 and
 * 500), giving 4. A failed bounds decode leaves the sizes at -1, which gives 1.
 */
private fun calculateInSampleSize(width: Int, height: Int, reqWidth: Int, reqHeight: Int): Int {
    var inSampleSize = 1
    while (width / inSampleSize > reqWidth || height / inSampleSize > reqHeight) {
        inSampleSize *= 2
    }
    return inSampleSize
}
