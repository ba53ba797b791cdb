package com.valvora.sikimage

import android.graphics.Bitmap
import android.graphics.Color

/**
 * 水印配置：isTextWatermark 为 true 时绘制 text 中的多行文字，否则绘制 watermarkBitmap
 * @param watermarkX 水印起始横坐标
 * @param watermarkY 水印起始纵坐标（文字为基线位置）
 * @param spacing 重复水印之间的间距
 * @param angle 图片水印旋转角度
 */
data class WatermarkConfig(
    val isTextWatermark: Boolean = true,
    val text: List<String> = emptyList(),
    val color: Int = Color.WHITE,
    val textSize: Float = 24f,
    val isBold: Boolean = false,
    val watermarkBitmap: Bitmap? = null,
    val angle: Float = 0f,
    val isRepeat: Boolean = false,
    val spacing: Int = 0,
    val watermarkX: Int = 0,
    val watermarkY: Int = 0
)
