/*
 * Turns a local image file or Base64 image data into a Base64 string, downscaled by a power-of-two
 * sample size until neither side exceeds 960 pixels, and optionally stamps a red bottom band with
 * centered white text; it can also fetch a network image as a bitmap. Both encoders work in the
 * same order: decode the bounds only, pick the sample size with calculateInSampleSize, decode the
 * pixels, optionally pass the bitmap through addWatermark, then compress and encode without line
 * wraps. Bitmaps created along the way are recycled in finally blocks after the string exists.
 * They check identity first, because addWatermark can hand back its own input.
 */
package com.miterix.shared.utils

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.drawable.BitmapDrawable
import android.util.Base64
import coil.ImageLoader
import coil.request.ImageRequest
import coil.request.SuccessResult
import com.valvora.sikcore.SIKCore
import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileInputStream
import java.io.IOException

object ImageUtils {
    @JvmOverloads
    fun encodeImageToBase64(imagePath: String, isWatermarkOn: Boolean = false): String {
        return try {
            // 打开原始图片文件
            val imageFile = File(imagePath)
            // 使用 BitmapFactory.Options 仅获取图片的边界信息，避免加载整个图片
            val options = BitmapFactory.Options()
            // With inJustDecodeBounds set, only outWidth and outHeight are filled and no pixel
            // memory is allocated. This pass consumes the stream, which is why the file is opened
            // a second time for the real decode.
            options.inJustDecodeBounds = true
            FileInputStream(imageFile).use { BitmapFactory.decodeStream(it, null, options) }
            // 计算合适的缩放比例，以适应指定的宽度和高度
            val maxWidth = 960 // 设置最大宽度为 960 像素
            val maxHeight = 960 // 设置最大高度为 960 像素
            // For a 4000x3000 photo the size doubles 1→2→4→8; at 8 the sides are 500 and 375, so
            // the decoded bitmap is about 500x375.
            val scaleFactor = calculateInSampleSize(options.outWidth, options.outHeight, maxWidth, maxHeight)
            // 重新配置 BitmapFactory.Options，设置 inSampleSize 参数为缩放比例，并将 inJustDecodeBounds 标志设置为 false 以加载完整图片。
            val decodeOptions = BitmapFactory.Options()
            decodeOptions.inSampleSize = scaleFactor
            // 重新打开原始图片文件以重新读取文件流
            FileInputStream(imageFile).use { fis ->
                var bitmap = BitmapFactory.decodeStream(fis, null, decodeOptions)
                if (isWatermarkOn) {
                    val waterBitmap = addWatermark(bitmap)
                    // addWatermark returns its input unchanged for empty text and a new bitmap
                    // otherwise. The source is recycled only when a distinct object came back,
                    // since recycling the shared object would break the compress step that
                    // follows.
                    if (waterBitmap !== bitmap) {
                        bitmap?.also { if (!it.isRecycled) it.recycle() }
                        bitmap = waterBitmap // 更新 bitmap 变量
                    }
                }
                // The finally recycles whichever bitmap is current after encoding, so the caller
                // keeps only the string.
                try {
                    // 将缩放后的 Bitmap 转换为 Base64 字符串
                    ByteArrayOutputStream().use { outputStream ->
                        // 如果有水印使用 PNG 无损，否则使用 JPEG
                        if (isWatermarkOn) {
                            bitmap?.compress(Bitmap.CompressFormat.PNG, 100, outputStream) // PNG 无损
                        } else {
                            bitmap?.compress(Bitmap.CompressFormat.JPEG, 90, outputStream) // JPEG 有损
                        }
                        // If decoding returned null, nothing is written to the stream, so the
                        // result encodes zero bytes rather than failing.
                        Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP)
                    }
                } finally {
                    // 释放资源
                    bitmap.recycleIfNeeded()
                }
            }
        } catch (e: IOException) {
            e.printStackTrace()
            ""
        }
    }

    /**
     * 给原图加水印（底部红色半透明带白色文字）
     * @param src     原始 Bitmap
     * @param text    水印文字，默认为“无证开卡”
     * @param textSizePercentage 文字大小百分比，0.0~1.0 之间
     * @return        带水印的新 Bitmap
     */
    fun addWatermark(
        src: Bitmap?,
        text: String = "无证开卡",
        textSizePercentage: Float = 0.9f // 设置水印文字占区域高度的90%
    ): Bitmap? {
        // 1. 参数校验
        if (src == null) return null
        // This returns src itself, not a copy; callers compare by identity to decide what to
        // recycle.
        if (text.isEmpty()) return src

        // 2. 创建可编辑 Canvas
        val w = src.width
        val h = src.height
        // The new bitmap matches the source size and config. The source is drawn first so the band
        // and text overlay it.
        val config = src.config!!
        val bmp = Bitmap.createBitmap(w, h, config)
        val canvas = Canvas(bmp)

        // 3. 先画原图
        canvas.drawBitmap(src, 0f, 0f, null)

        // 4. 计算底部区域高度（原图高度的1/5）
        val rectHeight = src.height / 5
        val rectTop = src.height - rectHeight

        // 5. 画半透明红色矩形
        val rectPaint = Paint().apply {
            color = Color.parseColor("#80FF0000") // 80 = 约 50% 透明度
            style = Paint.Style.FILL
        }
        canvas.drawRect(
            0f, rectTop.toFloat(),
            src.width.toFloat(), src.height.toFloat(),
            rectPaint
        )

        // 6. 计算文字大小
        val bottomAreaHeight = rectHeight.toFloat() // 底部区域高度

        // 设置文字大小为区域高度的百分比
        val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.WHITE
            textSize = bottomAreaHeight * textSizePercentage // 文字大小为区域高度的 textSizePercentage 倍
        }

        // 7. 设置文字起始 X（水平居中）
        val textWidth = textPaint.measureText(text)
        // Text wider than the bitmap gives a negative x, so it is clipped equally on both sides.
        val x = (src.width - textWidth) / 2f

        // 8. 设置文字基线 Y（垂直居中）
        // 基线 = 底部区域顶部 + (区域高度 - 文字高度) / 2
        val fontMetrics = textPaint.fontMetrics
        val textHeight = fontMetrics.descent + fontMetrics.ascent
        val y = rectTop + (bottomAreaHeight - textHeight) / 2

        canvas.drawText(text, x, y, textPaint)
        return bmp
    }

    /**
     * ④ 给 Base64 原图（未压缩）加水印并压缩
     */
    fun addWatermarkToBase64(
        sourceBase64: String,
        text: String = "无证开卡",
        textSizePercentage: Float = 0.9f
    ): String {
        // 去掉 “data:image/jpeg;base64,” 前缀
        val pure = sourceBase64.substringAfter("base64,", sourceBase64)
        var origin: Bitmap? = null
        var watered: Bitmap? = null
        try {
            // 还原原图
            val bytes = android.util.Base64.decode(pure, Base64.DEFAULT)

            // 先解码边界，避免 OOM
            val opts = android.graphics.BitmapFactory.Options().apply {
                inJustDecodeBounds = true
            }
            android.graphics.BitmapFactory.decodeByteArray(bytes, 0, bytes.size, opts)
            // 无法识别的图片数据，原样返回
            if (opts.outWidth <= 0 || opts.outHeight <= 0) return pure
            // ① 拿到原始尺寸后计算 sampleSize
            val sampleSize = calculateInSampleSize(
                opts.outWidth,
                opts.outHeight,
                960,   // 最大宽度
                960    // 最大高度
            )
            // ② 用 sampleSize 真正解码图片
            val decodeOpts = BitmapFactory.Options().apply {
                inSampleSize = sampleSize
            }
            // decodeByteArray can still return null here; the elvis returns from the function, and
            // the finally block then runs with origin null.
            origin = BitmapFactory.decodeByteArray(bytes, 0, bytes.size, decodeOpts)
                ?: return pure
            // 加水印
            watered = addWatermark(origin, text, textSizePercentage)
            // 转 Base64
            return bitmapToBase64(watered, true)   // true = 最终用 JPEG
        } catch (e: Exception) {
            // Any exception during decoding, drawing or compression yields the prefix-stripped
            // input, not an empty string.
            return pure
        } finally {
            /*
             * 资源回收逻辑（避免内存泄漏和bitmap已被回收异常）
             * -------------------------------------------------
             * "if (watered !== origin)"   —— 判断两个对象是否是同一个 Bitmap。
             *      若两者不同，说明在加水印环节新建了新的 Bitmap（watered），
             *      此时旧的 origin 不再被使用，可安全回收。
             *
             * 然后分别检查并回收：
             *   1. origin   —— 原始解码得到的 Bitmap
             *   2. watered  —— 加水印后产生的新 Bitmap
             *
             * recycle() 后立即使用同一个 Bitmap 会抛异常，因此
             * 必须确保在所有方法调用结束后，再回收。
             */
            if (watered !== origin) {
                origin?.also { if (!it.isRecycled) it.recycle() }
            }
            watered?.also { if (!it.isRecycled) it.recycle() }
        }
    }

    private fun bitmapToBase64(
        bitmap: Bitmap?,
        useJpeg: Boolean = false
    ): String {
        // A null bitmap gives an empty string. Otherwise it produces JPEG at quality 90 or
        // lossless PNG, Base64-encoded with NO_WRAP, the same encoding encodeImageToBase64 uses.
        if (bitmap == null) return ""

        return ByteArrayOutputStream().use { out ->
            if (useJpeg) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out)
            } else {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out)
            }
            Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP)
        }
    }

    // ③ 把网络图片保存为Bitmap对象
    suspend fun downloadBitmap(url: String): Bitmap? {
        // A new Coil ImageLoader is built on every call from the application context held by
        // SIKCore. allowHardware(false) forces a software bitmap, so the result can be drawn onto
        // a Canvas as addWatermark does.
        val loader = ImageLoader(SIKCore.application)
        val request = ImageRequest.Builder(SIKCore.application)
            .data(url)
            .allowHardware(false)
            .build()
        val result = loader.execute(request)
        // Coil reports failures as a non-success result rather than throwing, and those give null.
        return if (result is SuccessResult) {
            (result.drawable as BitmapDrawable).bitmap
        } else {
            null
        }
    }

    // 辅助函数
    private fun Bitmap?.recycleIfNeeded() {
        // This is null-safe and skips bitmaps that are already recycled, so it can follow an
        // earlier recycle of the same object.
        this?.let {
            if (!it.isRecycled) {
                it.recycle()
            }
        }
    }

    /**
     * 计算图片的采样率，用于解码阶段。
     *
     * @param outWidth 原始图片的宽度。
     * @param outHeight 原始图片的高度。
     * @param reqWidth 最终目标宽度。
     * @param reqHeight 最终目标高度。
     * @return 返回适当的 inSampleSize 参数值。
     */
    private fun calculateInSampleSize(outWidth: Int, outHeight: Int, reqWidth: Int, reqHeight: Int): Int {
        // It only ever returns powers of two. Non-positive bounds from a failed decode never enter
        // the loop and give 1. Integer division matters: a 961-pixel side at size 1 forces 2,
        // which decodes to 480.
        var inSampleSize = 1  // 初始化为 1，表示不缩放
        // 以 2 的幂递增，直到宽度和高度都不超过目标值
        while ((outWidth / inSampleSize) > reqWidth || (outHeight / inSampleSize) > reqHeight) {
            inSampleSize *= 2
        }
        return inSampleSize
    }
}
