/*
 * Draws a text or bitmap watermark onto a new copy of the receiver and returns that copy, never
 * drawing on the receiver. The original is painted first and the watermark on top. The watermark
 * goes either once at watermarkX/watermarkY or tiled from there, stepping by its size plus
 * spacing.
 */
package com.valvora.sikimage

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Rect

/** 图片添加水印 */
fun Bitmap.addWatermark(
    config: WatermarkConfig
): Bitmap {
    val mainBitmap = Bitmap.createBitmap(width, height, this.config ?: Bitmap.Config.ARGB_8888)
    val canvas = Canvas(mainBitmap)
    val paint = Paint(Paint.ANTI_ALIAS_FLAG)
    paint.color = config.color
    paint.textSize = config.textSize
    canvas.drawBitmap(this, 0f, 0f, null) // 绘制原图到画布

    if (config.isTextWatermark) { // 文字水印
        paint.textSize = config.textSize
        paint.isFakeBoldText = config.isBold // 仿真加粗
        val bounds = Rect()
        // Each call overwrites bounds, so only the last line's measurement is kept.
        config.text.forEach { text -> paint.getTextBounds(text, 0, text.length, bounds) } // 测量文字边界
        if (config.isRepeat) {  // 水印重复
            val repeatWidth = bounds.width() + config.textSize + config.spacing
            // For example, height 20, textSize 30, spacing 10 and three lines at fontSpacing 35
            // give a row step of 20+30+10+70=130. A step below 1 throws.
            val repeatHeight = bounds.height() + config.textSize + config.spacing + (config.text.size - 1).coerceAtLeast(0) * paint.fontSpacing
            for (y in config.watermarkY until height step repeatHeight.toInt()) { // 重复每行纵坐标
                for (x in config.watermarkX until width step repeatWidth.toInt()) { // 重复每行横坐标
                    config.text.forEachIndexed { index, text ->
                        canvas.drawText(text, x.toFloat(), y + index * paint.fontSpacing, paint)
                    } // 多行文字 // 绘制文字
                }
            }
        } else { // 水印不重复
            val x = config.watermarkX.toFloat()
            val y = config.watermarkY.toFloat()
            config.text.forEachIndexed { index, text -> canvas.drawText(text, x, y + index * paint.fontSpacing, paint) } // 多行文字
        }
    } else { // 图片水印
        // A null watermarkBitmap leaves the plain copy.
        config.watermarkBitmap?.let { bitmap ->
            val matrix = Matrix()
            matrix.postRotate(config.angle)
            if (config.isRepeat) { // 水印重复
                val repeatWidth = bitmap.width + config.spacing
                val repeatHeight = bitmap.height + config.spacing
                for (y in config.watermarkY until height step repeatHeight) { // 重复每行纵坐标
                    for (x in config.watermarkX until width step repeatWidth) { // 重复每行横坐标
                        // Each tile copies the rotation so that translations do not add up across
                        // tiles.
                        val tileMatrix = Matrix(matrix)
                        tileMatrix.postTranslate(x.toFloat(), y.toFloat())
                        canvas.drawBitmap(bitmap, tileMatrix, paint)
                    }
                }
            } else { // 水印不重复
                matrix.postTranslate(config.watermarkX.toFloat(), config.watermarkY.toFloat())
                canvas.drawBitmap(bitmap, matrix, paint)
            }
        }
    }
    return mainBitmap
}
