package com.miterix.ui_base.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.LinearGradient
import android.graphics.Paint
import android.graphics.Shader
import android.util.AttributeSet
import android.view.View

import com.miterix.ui_base.R

/**
 * Scan-line animation: draws the drawable scaled to the view's width, shifting it down 2px per
 * frame until moveHeight, then restarting from the top.
 */
class DetectIDCardView : View{

    constructor(context: Context) : this(context,null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context,attributeSet,0)
    constructor(context: Context, attributeSet: AttributeSet?,defStyleAttr:Int) : super(context,attributeSet,defStyleAttr)


    // current vertical offset of the image
    private var currentHeight = 0f
    // image move to a height
    var moveHeight = 80f
        set(value) {
            // The gradient ends at moveHeight, so the shader is rebuilt whenever it changes.
            field=value
            updateShader()
        }
    // set to repeat
    var isRepeat: Boolean =true

    // paint used to draw the bitmap
    private val upPaint: Paint = Paint()
    // Cache compressed image
    private var scaledBitmap: Bitmap? = null
    // Record the width of the last bitmap
    private var lastBitmapWidth = 0
    // Original image
    private var idCardBitmap: Bitmap? = null // 先不要直接初始化
    // Whether to stop
    private var isStopped = false
    // When the Activity returns, restore the flag bit
    private var wasRunning = false

    private var gradientShader: Shader? = null

    init {
        upPaint.isAntiAlias = true  // 抗锯齿
        upPaint.isFilterBitmap = true  // 位图过滤
        upPaint.isDither = true  // 抖动
        updateShader()
    }

    private fun updateShader() {
        // 创建从顶部向底部的渐变 Shader
        val colors = intArrayOf(
            0x77000000, // 起始颜色（带透明度）
            0x66AAAAAA,
            0x00500000,
            0x00000000  // 结束颜色（完全透明）
        )
        val positions = floatArrayOf(
            0f,   // 渐变起始点
            0.1f,
            0.9f,
            1f
        )
        gradientShader = LinearGradient(
            0f, 0f, // 起点坐标
            0f, moveHeight, // 终点坐标
            colors,
            positions,
            Shader.TileMode.CLAMP
        )
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        createScaledBitmap()
    }

    // 创建或更新缩放图片（避免重复缩放）
    private fun createScaledBitmap() {
        // Before layout the width is 0, and a zero-size scaled bitmap cannot be created.
        if (width <= 0) return

        // 只在第一次时加载原始图片
        if (idCardBitmap == null) {
            idCardBitmap = BitmapFactory.decodeResource(resources, R.drawable.detect_id_card)
        }

        // 某尺寸已有缓存
        if (lastBitmapWidth == width && scaledBitmap != null) return

        // 回收旧图片，避免 OOM
        if (scaledBitmap !== idCardBitmap) scaledBitmap?.recycle()

        // 计算缩放后的高度
        val ratio = width.toFloat() / idCardBitmap!!.width
        // Keeps the aspect ratio, e.g. a 540x300 source in a 1080px view gives ratio 2 and height
        // 600.
        val newHeight = (idCardBitmap!!.height * ratio).toInt()

        // 创建缩放后的新图片
        scaledBitmap = Bitmap.createScaledBitmap(idCardBitmap!!, width, newHeight, true)
        lastBitmapWidth = width
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        // Nothing is drawn or posted here, which breaks the self-posting frame loop.
        if (isStopped) return

        // 确保缩放图片已创建
        createScaledBitmap()
        scaledBitmap?.let { bitmap ->
            // 绘制动画帧
            canvas.drawBitmap(bitmap, 0f, currentHeight, upPaint)

            // With moveHeight 80 and a step of 2, one sweep is 40 frames, about 640ms. If isRepeat
            // is false, no frame is posted after the reset, so the loop ends and start() can run it again.
            if (moveHeight <= currentHeight) {
                currentHeight = 0f
                if (isRepeat) {
                    postInvalidateDelayed(1000L)
                } else {
                    isStopped = true
                }
            } else {
                currentHeight += 2
                // 使用 16ms 约 60fps 刷新率更适合动画
                postInvalidateDelayed(16L)
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        createScaledBitmap()
        if (wasRunning) {
            isStopped = false
            postInvalidateDelayed(16L)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Records whether the loop was active so reattaching resumes it. The bitmaps are nulled as
        // well as recycled so createScaledBitmap reloads them.
        wasRunning = !isStopped
        // 视图分离时清理资源
        scaledBitmap?.recycle()
        idCardBitmap?.recycle()
        scaledBitmap = null
        idCardBitmap = null
    }

    // 停止动画
    fun stop() {
        isStopped = true
    }

    // 开始动画
    fun start() {
        // Posting only when stopped avoids starting a second frame chain, which would double the
        // speed.
        if (isStopped) {
            isStopped = false
            postInvalidateDelayed(16L)
        }
    }
}
