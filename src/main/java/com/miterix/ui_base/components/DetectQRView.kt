/*
 * Animates a scan-line image sliding down the view. The drawable is decoded once and scaled to the
 * view's width, keeping its aspect ratio. Each onDraw draws it at the current vertical offset,
 * moves that offset down and posts the next frame, so the loop keeps itself running through
 * postInvalidateDelayed. stop() sets a flag so the next onDraw returns without posting a frame,
 * and start() posts a frame only when stopped. Detaching recycles both bitmaps and records whether
 * the loop was running, so that attaching rebuilds them and resumes.
 */
package com.miterix.ui_base.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

import com.miterix.ui_base.R

class DetectQRView : View {

    constructor(context: Context) : this(context,null)
    constructor(context: Context, attributeSet: AttributeSet?) : this(context,attributeSet,0)
    constructor(context: Context, attributeSet: AttributeSet?,defStyleAttr:Int) : super(context,attributeSet,defStyleAttr)

    // current vertical offset of the image
    private var currentHeight = 0f
    // image move to a height
    var moveHeight = 260f
    // set to repeat
    var isRepeat: Boolean =true

    // paint used to draw the bitmap
    private val upPaint: Paint = Paint()
    // Cache compressed image
    private var scaledBitmap: Bitmap? = null
    // Record the width of the last bitmap
    private var lastBitmapWidth = 0
    // Original image
    private var qrBitmap: Bitmap? = null // 先不要直接初始化 用于减少资源耗费
    // Whether to stop
    private var isStopped = false
    // When the Activity returns, restore the flag bit
    private var wasRunning = false

    init {
        upPaint.isAntiAlias = true  // 抗锯齿
        upPaint.isFilterBitmap = true  // 位图过滤
        upPaint.isDither = true  // 抖动
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        createScaledBitmap()
    }

    // 创建或更新缩放图片（避免重复缩放）
    private fun createScaledBitmap() {
        // Scaling needs a positive width, so nothing is built before layout; onDraw retries each
        // frame.
        if (width <= 0) return

        // 只在第一次时加载原始图片
        if (qrBitmap == null) {
            qrBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_qr_scan_line)
        }

        // 某尺寸已有缓存
        if (lastBitmapWidth == width && scaledBitmap != null) return

        // 回收旧图片，避免 OOM
        if (scaledBitmap !== qrBitmap) scaledBitmap?.recycle()

        // 计算缩放后的高度
        val ratio = width.toFloat() / qrBitmap!!.width
        // Example: width 1080 and a 540x20 source give ratio 2.0, so the scaled bitmap is 1080x40.
        val newHeight = (qrBitmap!!.height * ratio).toInt()

        // 创建缩放后的新图片
        scaledBitmap = Bitmap.createScaledBitmap(qrBitmap!!, width, newHeight, true)
        lastBitmapWidth = width
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        if (isStopped) return

        // 确保缩放图片已创建
        createScaledBitmap()
        scaledBitmap?.let { bitmap ->
            // 绘制动画帧
            canvas.drawBitmap(bitmap, 0f, currentHeight, upPaint)

            // With moveHeight 260 and a step of 5, one sweep is 52 steps of 16 ms, about 830 ms,
            // and a repeat then waits 300 ms before starting again from the top.
            if (moveHeight <= currentHeight) {
                currentHeight = 0f
                if (isRepeat) {
                    postInvalidateDelayed(300L)
                } else {
                    // No frame is posted after the reset, so the loop ends until start() posts
                    // one.
                    isStopped = true
                }
            } else {
                currentHeight += 5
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
        // Must be read before the bitmaps are dropped so that onAttachedToWindow knows whether to
        // restart the loop.
        wasRunning = !isStopped
        // 视图分离时清理资源
        scaledBitmap?.recycle()
        qrBitmap?.recycle()
        scaledBitmap = null
        qrBitmap = null
    }

    // 停止动画
    fun stop() {
        isStopped = true
    }

    // 开始动画
    fun start() {
        if (isStopped) {
            isStopped = false
            postInvalidateDelayed(16L)
        }
    }
}
