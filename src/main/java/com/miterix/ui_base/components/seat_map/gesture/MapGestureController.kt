/*
 * Turns raw touch events into a pan-and-zoom transform for a seat map, kept as scaleFactor plus
 * offsetX/offsetY, so a world point lands on screen at world * scale + offset. Callers pass the
 * view and world sizes on every call. setTransform, fitToBounds and resetAndCenter set the
 * transform directly. onTouchEvent updates it from one-finger drags and two-finger pinches, and
 * clampToBounds keeps the map covering the view or centred in it. prevLogSpan and prevPointerCount
 * carry pinch state between MOVE events; the setters and UP/CANCEL clear them.
 */
package com.miterix.ui_base.components.seat_map.gesture

import android.graphics.RectF
import android.view.MotionEvent
import kotlin.math.exp
import kotlin.math.hypot
import kotlin.math.ln
import kotlin.math.max
import kotlin.math.min

/** 手势控制器：捏合缩放 / 单指平移 / 双击，并维护缩放与偏移 */
class MapGestureController {
    /**
     * Screen pixels per world unit; setTransform and pinches keep it within 0.1..5, while
     * resetAndCenter does not limit it.
     */
    var scaleFactor: Float = 1f
        private set
    var offsetX: Float = 0f
        private set
    var offsetY: Float = 0f
        private set

    /**
     * Screen position of the tracked finger at the previous event, used as the pan origin for the
     * next MOVE.
     */
    private var lastX = 0f
    private var lastY = 0f

    // 以 log(span) 记录上一帧双指间距
    private var prevLogSpan = 0f
    /**
     * Largest pointer count seen in the current gesture; it only grows until UP, CANCEL or a
     * setter sets it back to 0, and on MOVE it picks between pinch and pan.
     */
    private var prevPointerCount = 0

    fun setTransform(
        scale: Float, offsetX: Float, offsetY: Float, viewW: Int, viewH: Int, worldW: Float, worldH: Float, clamp: Boolean = true
    ) {
        // Clearing the span state below means the next two-finger MOVE only records a fresh
        // baseline instead of zooming.
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) return
        scaleFactor = scale.coerceIn(0.1f, 5f)
        this.offsetX = offsetX
        this.offsetY = offsetY
        if (clamp) clampToBounds(viewW, viewH, worldW, worldH)
        prevLogSpan = 0f
        prevPointerCount = 0
    }

    fun fitToBounds(
        bounds: RectF, viewW: Int, viewH: Int, worldW: Float, worldH: Float, marginRatio: Float = 0.05f
    ) {
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) return
        if (bounds.width() <= 1f || bounds.height() <= 1f) return
        val bw = bounds.width().coerceAtLeast(1f)
        val bh = bounds.height().coerceAtLeast(1f)
        // Example: bounds 200×100 in a 400×400 view with margin 0.05 gives min(2, 4) × 0.95 = 1.9.
        val s = min(viewW / bw, viewH / bh) * (1f - marginRatio)
        val scale = s.coerceIn(0.1f, 5f)
        // Centres the scaled bounds: with left 100 and the numbers above, offX = -190 + (400 -
        // 380) / 2 = -180; the clamp in setTransform may still move it.
        val offX = -bounds.left * scale + (viewW - bw * scale) / 2f
        val offY = -bounds.top * scale + (viewH - bh * scale) / 2f
        setTransform(scale, offX, offY, viewW, viewH, worldW, worldH, clamp = true)
    }

    fun resetAndCenter(viewW: Int, viewH: Int, worldW: Float, worldH: Float) {
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) return
        val mapRatio = worldW / worldH
        val viewRatio = viewW.toFloat() / viewH.toFloat()
        // Fits the whole world, by width when it is wider than the view and by height otherwise: a
        // 1000×500 world in a 500×500 view gives scale 0.5, offsetX 0 and offsetY 125.
        scaleFactor = if (mapRatio > viewRatio) {
            viewW.toFloat() / worldW
        } else {
            viewH.toFloat() / worldH
        }
        offsetX = (viewW - worldW * scaleFactor) / 2f
        offsetY = (viewH - worldH * scaleFactor) / 2f
        prevLogSpan = 0f
        prevPointerCount = 0
    }

    /**
     * 处理触摸事件
     * @param event 原始事件
     * @param viewW 视图宽
     * @param viewH 视图高
     * @param worldW 世界宽
     * @param worldH 世界高
     * @param onDoubleTap 双击回调
     */
    fun onTouchEvent(
        event: MotionEvent, viewW: Int, viewH: Int, worldW: Float, worldH: Float, onDoubleTap: (() -> Unit)? = null
    ): Boolean {
        prevPointerCount = max(prevPointerCount, event.pointerCount)

        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                // Records the first pointer as pan origin; the double-tap check also uses
                // event.x/y, which is that same first pointer.
                lastX = event.getX(0)
                lastY = event.getY(0)
                // 双击检测
                doubleTapDetector.onDown(event.x, event.y, onDoubleTap)
            }

            // 第二指落下, 初始化 span 基线
            MotionEvent.ACTION_POINTER_DOWN -> {
                // Only the second finger sets the baseline; the span is kept as its log, and 0
                // means no baseline.
                if (event.pointerCount == 2) {
                    val span = calcSpan(event)
                    prevLogSpan = if (span > 0) ln(span) else 0f
                }
            }

            MotionEvent.ACTION_POINTER_UP -> {
                // Lifting any finger drops the pinch baseline; if two fingers remain, the next
                // MOVE re-records it before zooming again.
                if (prevPointerCount >= 2) prevLogSpan = 0f
                // 放弃当前指，切换到剩余的第一指
                val keep = if (event.actionIndex == 0) 1 else 0
                if (event.pointerCount > keep) {
                    lastX = event.getX(keep)
                    lastY = event.getY(keep)
                }
            }

            MotionEvent.ACTION_MOVE -> {
                when {
                    // 双指缩放
                    prevPointerCount > 1 && event.pointerCount >= 2 -> {
                        val span = calcSpan(event)
                        if (span > 0 && prevLogSpan != 0f) {
                            val logNow = ln(span)
                            // deltaLog is ln(now / prev), so exp(deltaLog) is the span ratio:
                            // fingers moving from 100 px to 120 px apart multiply the scale by
                            // 1.2.
                            val deltaLog = logNow - prevLogSpan
                            // 缩放中心
                            val cx = (event.getX(0) + event.getX(1)) / 2f
                            val cy = (event.getY(0) + event.getY(1)) / 2f
                            // 中心在世界坐标下的位置（缩放前）
                            val prevWorldX = (cx - offsetX) / scaleFactor
                            val prevWorldY = (cy - offsetY) / scaleFactor
                            // 计算新的缩放
                            val sensitivity = 1.0f
                            val scaleMultiply = exp(deltaLog * sensitivity)
                            val newScale = (scaleFactor * scaleMultiply).coerceIn(0.1f, 5f)
                            // 缩放后让缩放中心成为不动点
                            offsetX = cx - prevWorldX * newScale
                            offsetY = cy - prevWorldY * newScale
                            scaleFactor = newScale
                            clampToBounds(viewW, viewH, worldW, worldH)
                        }
                        // The baseline moves on every pinch MOVE, so each step scales by the ratio
                        // since the last event, not since the pinch began.
                        prevLogSpan = if (span > 0) ln(span) else 0f
                    }

                    // 单指平移
                    prevPointerCount == 1 -> {
                        val x = event.getX(0);
                        val y = event.getY(0)
                        val dx = x - lastX
                        val dy = y - lastY
                        offsetX += dx
                        offsetY += dy
                        lastX = x
                        lastY = y
                        clampToBounds(viewW, viewH, worldW, worldH)
                    }
                }
            }

            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                prevLogSpan = 0f
                prevPointerCount = 0
            }
        }
        // Always claims the event, so the view keeps receiving the rest of the gesture.
        return true
    }

    private fun calcSpan(e: MotionEvent): Float {
        // Measures between pointer indices 0 and 1; it is only called while at least two pointers
        // are down.
        val dx = (e.getX(0) - e.getX(1)).toDouble()
        val dy = (e.getY(0) - e.getY(1)).toDouble()
        return hypot(dx, dy).toFloat()
    }

    // 收拢到地图边界（地图小于视图时居中）
    private fun clampToBounds(viewW: Int, viewH: Int, worldW: Float, worldH: Float) {
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) return
        val scaledW = worldW * scaleFactor
        val scaledH = worldH * scaleFactor

        // A map that fits is centred; otherwise the offset stays in [view - scaled, 0] so no gap
        // shows at an edge: a 1000-wide world at scale 1 in a 400 px view allows offsetX from -600
        // to 0.
        offsetX = if (scaledW <= viewW) {
            (viewW - scaledW) / 2f
        } else {
            offsetX.coerceIn(viewW - scaledW, 0f)
        }
        offsetY = if (scaledH <= viewH) {
            (viewH - scaledH) / 2f
        } else {
            offsetY.coerceIn(viewH - scaledH, 0f)
        }
    }

    // --------- 手势识别 ----------
    /** 简单的双击检测 */
    private val doubleTapDetector = object {
        private val DOUBLE_TAP_TIMEOUT = 280L //毫秒
        private val SLOP_PX = 24f //移动阈值（平方后比较）
        private var lastDownTime = 0L
        private var lastX = 0f
        private var lastY = 0f
        fun onDown(x: Float, y: Float, onDoubleTap: (() -> Unit)?) {
            val now = System.currentTimeMillis()
            val dt = now - lastDownTime
            val dx = x - lastX
            val dy = y - lastY
            // A down counts as a double tap when it comes 1..280 ms after the last recorded down
            // and within 24 px of it; resetting lastDownTime to 0 makes a third quick tap start a
            // new pair rather than fire again.
            if (dt in 1..DOUBLE_TAP_TIMEOUT && dx * dx + dy * dy <= SLOP_PX * SLOP_PX) {
                onDoubleTap?.invoke()
                lastDownTime = 0L
            } else {
                lastDownTime = now
                lastX = x
                lastY = y
            }
        }
    }
}
