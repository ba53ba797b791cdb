/*
 * Draws a square spinner from a drawable that is scaled to the view's smaller side and rotated a
 * little further on each draw. onMeasure sizes the view from a dp default. onDraw lazily decodes
 * and scales the bitmap, then posts the next frame while animating is true. onDetachedFromWindow
 * recycles both bitmaps, so the next draw decodes them again.
 */
package com.miterix.ui_base.components

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Matrix
import android.graphics.Paint
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import com.miterix.ui_base.R
import kotlin.math.min

class LoadingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {
    /**
     * Fallback side length: 35dp converted to pixels once, at construction.
     */
    private val defaultSize: Int = dp2px(context, 35f)
    private var loadingBitmap: Bitmap? = null
    private var scaledBitmap: Bitmap? = null
    /**
     * The side length the scaled bitmap was built for; 0 forces a rebuild.
     */
    private var lastBitmapSize: Int = 0
    private val paint = Paint().apply {
        isFilterBitmap = true
        isAntiAlias = true
        isDither = true
    }
    private var rotate: Float = 0f
    private var animating = true

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        var width = getMySize(widthMeasureSpec)
        var height = getMySize(heightMeasureSpec)
        // Makes the view square: an exact 300 width with an exact 200 height measures as 200x200.
        val size = min(width, height)
        width = size
        height = width
        setMeasuredDimension(width, height)

    }

    private fun getMySize(spec: Int): Int {
        val mode = MeasureSpec.getMode(spec)
        val size = MeasureSpec.getSize(spec)
        // EXACTLY uses the spec size, AT_MOST caps the default at the limit, and UNSPECIFIED uses
        // the default.
        return when (mode) {
            MeasureSpec.EXACTLY -> {
                size
            }

            MeasureSpec.AT_MOST -> {
                Math.min(defaultSize, size)
            }

            else -> {
                defaultSize
            }
        }
    }

    private fun createScaledBitmap() {
        // Before layout gives the view a size, nothing is scaled, so onDraw draws nothing.
        if (width <= 0 || height <= 0) return

        val bmp = loadingBitmap ?: BitmapFactory.decodeResource(
            resources, R.drawable.loading
        ).also {
            loadingBitmap = it
        }
        val size = min(width, height)
        // Rebuilds only when the side changes, so frames reuse one scaled copy.
        if (lastBitmapSize != size) {
            if (scaledBitmap !== bmp) scaledBitmap?.recycle()
            // Scales by height, so a 100x100 source in a 50px view gives ratio 0.5 and a 50x50
            // copy.
            val ratio = size.toFloat() / bmp.height
            scaledBitmap = Bitmap.createScaledBitmap(
                bmp, (bmp.width * ratio).toInt(), (bmp.height * ratio).toInt(), true
            )
            lastBitmapSize = size
        }
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        createScaledBitmap()
        scaledBitmap?.let { bmp ->
            val centerX = bmp.width / 2f
            val centerY = bmp.height / 2f
            // Rotates about the bitmap's centre, which is drawn at the view's top-left corner.
            val matrix = Matrix().apply {
                postTranslate(-centerX, -centerY)
                postRotate(rotate, 0f, 0f)
                postTranslate(centerX, centerY)
            }
            canvas.drawBitmap(bmp, matrix, paint)
            // Degrees advanced per frame
            rotate += 5.76f
            if (rotate >= 360f) {
                rotate = 0f
            }
            if (animating) {
                // 1000/60 is integer 16 ms, so at 5.76 degrees per frame a full turn takes 62.5
                // frames, about one second.
                postInvalidateDelayed(1000L / 60)
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Zeroing lastBitmapSize makes the next draw decode and scale afresh.
        loadingBitmap?.recycle()
        scaledBitmap?.recycle()
        loadingBitmap = null
        scaledBitmap = null
        lastBitmapSize = 0
    }

    private fun dp2px(context: Context, dpVal: Float): Int {
        return TypedValue.applyDimension(
            TypedValue.COMPLEX_UNIT_DIP,
            dpVal, context.resources.displayMetrics
        ).toInt()
    }

    fun startAnimation() {
        animating = true
        if (rotate >= 0) {
            postInvalidate()
        }
    }

    fun stopAnimation() {
        // Once the flag is cleared, the next draw posts no further frame.
        animating = false
        removeCallbacks {
            postInvalidate()
        }
    }
}
