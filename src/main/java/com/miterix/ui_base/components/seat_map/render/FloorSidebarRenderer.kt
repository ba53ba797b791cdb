/*
 * Lays out, scrolls, hit-tests and draws a strip of floor buttons docked along one edge of a view.
 * The layout method stores the panel rectangle and one rectangle per item, shifted by the scroll
 * offset, and it must run before hitTest, isInPanel and draw, which read only those stored
 * results. onDrag changes just the scroll offset, so the rectangles follow a drag only after the
 * next layout call. Left and right docks stack items vertically; top and bottom docks line them up
 * horizontally.
 */
package com.miterix.ui_base.components.seat_map.render

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.view.MotionEvent
import com.miterix.ui_base.components.seat_map.model.FloorMeta
import kotlin.math.max

/**
 * Every size below is multiplied by density, so all geometry and offsets are in pixels.
 */
class FloorSidebarRenderer(private val density: Float) {

    enum class Dock { LEFT, RIGHT, TOP, BOTTOM }

    data class Insets(val left: Float = 0f, val top: Float = 0f, val right: Float = 0f, val bottom: Float = 0f)

    private val panelThickness = 110f * density // 面板厚度（px）
    private val itemH = 44f * density
    private val itemW = 88f * density
    private val pad = 8f * density
    private val radius = 10f * density

    /**
     * One rectangle per item in layout order; the same index is used for the floors list in draw
     * and is returned by hitTest.
     */
    private val itemRects = mutableListOf<RectF>()
    private var scroll = 0f          // 当前滚动偏移（px）
    private var lastDragX = 0f
    private var lastDragY = 0f
    private var lastPanelRect = RectF()

    fun panelThickness() = panelThickness

    /**
     * Reserves the panel thickness only on the docked side, leaving the other three insets at
     * zero.
     */
    fun insetsFor(dock: Dock): Insets = when (dock) {
        Dock.LEFT -> Insets(left = panelThickness)
        Dock.RIGHT -> Insets(right = panelThickness)
        Dock.TOP -> Insets(top = panelThickness)
        Dock.BOTTOM -> Insets(bottom = panelThickness)
    }

    /** 计算面板矩形（顶部/底部都占满一条；左右占满一条） */
    fun panelRect(viewW: Int, viewH: Int, dock: Dock): RectF = when (dock) {
        Dock.LEFT -> RectF(0f, 0f, panelThickness, viewH.toFloat())
        Dock.RIGHT -> RectF(viewW - panelThickness, 0f, viewW.toFloat(), viewH.toFloat())
        Dock.TOP -> RectF(0f, 0f, viewW.toFloat(), panelThickness)
        Dock.BOTTOM -> RectF(0f, viewH - panelThickness, viewW.toFloat(), viewH.toFloat())
    }

    /** 依据 dock 排布 item；注意横向/纵向的 scroll 使用方向不同 */
    fun layout(viewW: Int, viewH: Int, count: Int, dock: Dock) {
        // Rectangles are cleared even for an empty list, so hitTest then returns null.
        itemRects.clear()
        val panel = panelRect(viewW, viewH, dock)
        lastPanelRect = panel
        val vertical = dock == Dock.LEFT || dock == Dock.RIGHT

        // 先处理空列表，防止 scroll 异常
        if (count <= 0) { scroll = 0f; return }

        if (vertical) {
            var y = panel.top + pad - scroll
            repeat(count) {
                itemRects += RectF(panel.left + pad, y, panel.right - pad, y + itemH)
                y += itemH + pad
            }
            // Content length includes a leading pad per item plus one trailing pad; with density 1
            // and three items it is 3 * 52 + 8 = 164, so a 100 px tall panel allows scroll from 0
            // to 64. The clamped value only takes effect on the next layout, since the rectangles
            // above were already built.
            val total = count * (itemH + pad) + pad
            scroll = scroll.coerceIn(0f, max(0f, total - panel.height()))
        } else {
            var x = panel.left + pad - scroll
            val top = panel.top + pad
            val bottom = panel.bottom - pad // 条目铺满面板高度
            repeat(count) {
                itemRects += RectF(x, top, x + itemW, bottom)
                x += itemW + pad
            }
            val total = count * (itemW + pad) + pad
            scroll = scroll.coerceIn(0f, max(0f, total - panel.width()))
        }
    }

    /**
     * ACTION_DOWN must arrive first to set the baseline; moving the finger up or left raises
     * scroll, which is only floored at 0 here, while the upper bound is applied by layout.
     */
    fun onDrag(e: MotionEvent, dock: Dock) {
        val vertical = dock == Dock.LEFT || dock == Dock.RIGHT
        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> { lastDragX = e.x; lastDragY = e.y }
            MotionEvent.ACTION_MOVE -> {
                if (vertical) {
                    val dy = e.y - lastDragY
                    scroll = (scroll - dy).coerceAtLeast(0f)
                    lastDragY = e.y
                } else {
                    val dx = e.x - lastDragX
                    scroll = (scroll - dx).coerceAtLeast(0f)
                    lastDragX = e.x
                }
            }
        }
    }

    fun hitTest(x: Float, y: Float): Int? {
        val i = itemRects.indexOfFirst { it.contains(x, y) }
        return if (i >= 0) i else null
    }

    /**
     * Before the first layout the stored rectangle is empty, so this returns false.
     */
    fun isInPanel(x: Float, y: Float): Boolean = lastPanelRect.contains(x, y)

    fun draw(c: Canvas, floors: List<FloorMeta>, selectedIndex: Int, dock: Dock, paint: Paint, textPaint: Paint) {
        // An empty list draws nothing, not even the panel background.
        if (floors.isEmpty()) return

        paint.style = Paint.Style.FILL
        paint.color = Color.WHITE
        c.drawRect(lastPanelRect, paint)

        val vertical = dock == Dock.LEFT || dock == Dock.RIGHT
        for ((idx, f) in floors.withIndex()) {
            // Floors beyond the count given to layout have no rectangle and are skipped.
            val r = itemRects.getOrNull(idx) ?: continue
            // 只绘制与面板交集的区域（简单 clipping）
            if (vertical) {
                if (r.bottom < lastPanelRect.top || r.top > lastPanelRect.bottom) continue
            } else {
                if (r.right < lastPanelRect.left || r.left > lastPanelRect.right) continue
            }

            val selected = idx == selectedIndex
            // The caller's paints are left with the style, color, stroke width and text size set
            // here.
            paint.style = Paint.Style.FILL
            paint.color = if (selected) 0xFF1E88E5.toInt() else 0xFFFFFFFF.toInt()
            c.drawRoundRect(r, radius, radius, paint)

            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f * density
            paint.color = if (selected) 0xFF1565C0.toInt() else 0xFFD0D0D0.toInt()
            c.drawRoundRect(r, radius, radius, paint)

            textPaint.color = if (selected) Color.WHITE else Color.BLACK
            textPaint.textSize = 13f * density
            val tw = textPaint.measureText(f.name)
            val tx = r.left + (r.width() - tw) / 2f
            // Minus ascent plus descent is the full text height; adding a quarter of it to the
            // centre puts the baseline below the middle so the glyphs sit roughly centred.
            val ty = r.centerY() + (textPaint.fontMetrics.let { - it.ascent + it.descent }) / 4f
            c.drawText(f.name, tx, ty, textPaint)
        }
    }
}
