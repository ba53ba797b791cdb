/*
 * Renders a seat map into an offscreen RGB_565 bitmap sized to a world coordinate space, then
 * copies that bitmap onto a caller's canvas. setFloor stores the seat, room and label elements,
 * computes world size and background color, and preloads seat icons. rebuildBuffer must follow it
 * to allocate the buffer and paint the static layer. drawToBuffer repaints that layer plus seats
 * colored by the online session list, and drawBufferTo blits the result. drawLock serialises
 * access to the buffer bitmap and canvas, while element lists and world size are plain fields
 * assigned outside the lock.
 */
package com.miterix.ui_base.components.seat_map.render

import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.graphics.RectF
import androidx.core.content.ContextCompat
import com.valvora.alogx.ALog
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.ui_base.R
import com.miterix.ui_base.components.seat_map.image.SeatIconLoader
import com.miterix.ui_base.components.seat_map.model.Element
import com.miterix.ui_base.components.seat_map.model.SeatMapData
import com.miterix.ui_base.components.seat_map.parse.ElementsBucket
import com.miterix.ui_base.components.seat_map.util.BitmapUtils
import kotlin.math.max

// Canvas 绘制（屏位图 + 图标 + 文本）
class SeatMapRenderer(
    private val context: Context,
    private val seatIconLoader: SeatIconLoader
) {

    /**
     * 世界坐标系尺寸（layer 的 width/height 与背景图尺寸取大）
     */
    private var worldW: Float = 0f
    /**
     * Both stay 0 until setFloor runs, so isReady is false and contentBounds clamps everything to
     * 0.
     */
    private var worldH: Float = 0f

    /**
     * Held by rebuildBuffer, drawToBuffer, drawBufferTo and release, so a blit never sees a
     * half-replaced or recycled buffer.
     */
    private val drawLock = Any()
    /**
     * Created only by rebuildBuffer; RGB_565 has no alpha channel, so the finished buffer is fully
     * opaque.
     */
    private var bufferBitmap: Bitmap? = null
    private var bufferCanvas: Canvas? = null

    /**
     * Shared by the background draw and every room shape; drawRooms reassigns its style and color
     * before each fill and stroke.
     */
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }
    /**
     * Its color and size are reassigned before each seat name, room name and label.
     */
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }

    /**
     * Decoded once at construction and used as placeholders while the icon loader has no matching
     * icon.
     */
    private val seatNoUseBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_seat_white)
    private val seatDisableBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_seat_grey)
    private val seatUsedBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_seat_red)
    private val noSmokingBitmap =
        BitmapFactory.decodeResource(context.resources, R.drawable.ic_no_smoking)

    /**
     * Read only by setFloor, for world size, and by drawStaticBase; a background set after
     * setFloor is drawn but does not enlarge the world.
     */
    private var backgroundBitmap: Bitmap? = null

    private var seats: List<Element> = emptyList()
    private var rooms: List<Element> = emptyList()
    private var labels: List<Element> = emptyList()

    private var backgroundColorInt: Int = Color.WHITE

    /**
     * 座位图标异步加载完成回调
     */
    var onSeatIconReady: (() -> Unit)? = null

    // ========== 查询方法 ==========

    fun isReady(): Boolean = worldW > 0f && worldH > 0f
    fun worldWidth(): Float = worldW
    fun worldHeight(): Float = worldH

    /**
     * 内容包围盒（世界坐标）：对座位/房间/标签取 min/max，外加 [padding] 边距，
     * 结果 clamp 到 [0,worldW]×[0,worldH]；无内容或宽高不超过 1 时返回 null。
     */
    fun contentBounds(padding: Float = 24f): RectF? {
        // Extremes start at infinity, so if all three lists are empty they stay infinite and the
        // finiteness check returns null.
        var minX = Float.POSITIVE_INFINITY
        var minY = Float.POSITIVE_INFINITY
        var maxX = Float.NEGATIVE_INFINITY
        var maxY = Float.NEGATIVE_INFINITY
        fun take(e: Element) {
            val l = e.x
            val t = e.y
            // Sizes below 1 count as 1, so a zero-size element still contributes a 1-unit box.
            val r = e.x + e.width.coerceAtLeast(1f)
            val b = e.y + e.height.coerceAtLeast(1f)
            if (l < minX) minX = l
            if (t < minY) minY = t
            if (r > maxX) maxX = r
            if (b > maxY) maxY = b
        }
        rooms.forEach { take(it) }
        seats.forEach { take(it) }
        labels.forEach { take(it) }
        if (!minX.isFinite() || !minY.isFinite() || !maxX.isFinite() || !maxY.isFinite()) return null
        // 外扩 + 保守 clamp 到 [0,worldW] x [0,worldH]
        val l = (minX - padding).coerceIn(0f, worldW)
        val t = (minY - padding).coerceIn(0f, worldH)
        val r = (maxX + padding).coerceIn(0f, worldW)
        val b = (maxY + padding).coerceIn(0f, worldH)
        // If the world is still 0 wide, every edge clamps to 0 and this returns null.
        if (r - l <= 1f || b - t <= 1f) return null
        return RectF(l, t, r, b)
    }

    fun backgroundColorInt(): Int = backgroundColorInt

    /**
     * Only stores the reference and triggers no redraw; call it before setFloor for its size to
     * count toward the world.
     */
    fun setBackground(bmp: Bitmap?) {
        backgroundBitmap = bmp
    }

    /**
     * Replaces all element lists and recomputes world size and color, but does not touch the
     * buffer; call rebuildBuffer afterwards.
     */
    fun setFloor(seatMapData: SeatMapData, bucket: ElementsBucket) {
        seats = bucket.seats
        rooms = bucket.rooms
        labels = bucket.labels
        val w = seatMapData.baseOptions?.layerInfo?.width?.toFloat() ?: 0f
        val h = seatMapData.baseOptions?.layerInfo?.height?.toFloat() ?: 0f

        // 用背景图尺寸兜底
        val bw = backgroundBitmap?.width?.toFloat() ?: 0f
        val bh = backgroundBitmap?.height?.toFloat() ?: 0f
        // Example: layer 1000x800 with a 1200x600 background gives a 1200x800 world.
        worldW = max(w, bw)
        worldH = max(h, bh)
        // A missing color uses the white literal; a string parseColor rejects throws and also
        // falls back to white.
        backgroundColorInt = try {
            Color.parseColor(seatMapData.baseOptions?.backgroundColor ?: "#FFFFFF")
        } catch (_: Throwable) {
            Color.WHITE
        }
        // preload seat icons（按 suffix + seatScale 去重），size 取座位尺寸的中位数
        val sampleSize = seats.map { max(1f, max(it.width, it.height)).toInt() }
            .sorted().getOrNull(seats.size / 2) ?: 48
        // sampleSize is the middle entry of the sorted per-seat largest sides, e.g. 30,40,50,60
        // picks index 2, giving 50, and 48 with no seats. Seats sharing suffix and seatScale
        // preload once, and each completed load fires onSeatIconReady.
        seats.distinctBy { it.suffix + "#" + it.seatScale }
            .forEach { seatIconLoader.preload(it.suffix, sampleSize, it.seatScale) { onSeatIconReady?.invoke() } }
    }

    fun rebuildBuffer() {
        synchronized(drawLock) {
            // Clamped to at least 1x1 because createBitmap rejects zero dimensions before the
            // world size is set.
            val w = max(1, worldW.toInt())
            val h = max(1, worldH.toInt())
            // The old buffer is recycled before the new one is allocated.
            bufferBitmap = BitmapUtils.safeRecycle(bufferBitmap)
            bufferBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565)
            bufferCanvas = Canvas(bufferBitmap!!)
            // Only the static layer is painted here; seats appear on the next drawToBuffer.
            drawStaticBase()
        }
    }

    /**
     * Called only while drawLock is held, from rebuildBuffer and drawToBuffer.
     */
    private fun drawStaticBase() {
        val c = bufferCanvas ?: return
        // Filling first wipes the previous frame, old seats included; background, rooms, room
        // names and labels then paint in that order, each over the last.
        c.drawColor(backgroundColorInt)

        backgroundBitmap?.let { bmp ->
            if (!bmp.isRecycled) {
                // The background is drawn at its own pixel size from the origin, not stretched to
                // the world size.
                c.drawBitmap(
                    bmp,
                    null,
                    RectF(0f, 0f, bmp.width.toFloat(), bmp.height.toFloat()),
                    paint
                )
            }
        }

        // rooms（静态）
        drawRooms(c, emptyList())
        // roomName
        drawRoomNames(c)
        // labels（静态）
        drawLabels(c)
    }

    /**
     * Repaints everything on each call; returns without drawing if rebuildBuffer has not run or
     * release has cleared the canvas.
     */
    fun drawToBuffer(online: List<OnlineSessionInfo>) {
        synchronized(drawLock) {
            val c = bufferCanvas ?: return
            drawStaticBase()
            // seats
            drawSeats(c, online)
        }
    }

    /**
     * Draws at (0,0) of the given canvas, so any pan or zoom comes from that canvas's current
     * matrix.
     */
    fun drawBufferTo(canvas: Canvas, paint: Paint) {
        synchronized(drawLock) {
            bufferBitmap?.takeIf { !it.isRecycled }?.let {
                canvas.drawBitmap(it, 0f, 0f, paint)
            }
        }
    }

    private fun drawRooms(c: Canvas, online: List<OnlineSessionInfo>) {
        rooms.forEach { room ->
            val left = room.x
            val top = room.y
            val right = room.x + room.width
            val bottom = room.y + room.height
            // A value like "30%" becomes 30; anything unparsable gives 0, which means no exit gap.
            val exitPercent = room.exitPercent?.replace("%", "")?.toFloatOrNull() ?: 0f
            val direction = room.direction
            // The gap only appears for a set direction and a percent from 1 to 99. Example: width
            // 200, direction top, 30% gives length 60.
            val lineLength = if (direction != null && exitPercent in 1f..99f) {
                val baseLength = when {
                    direction == "top" || direction == "bottom" -> room.width
                    else -> room.height
                }
                baseLength * (exitPercent / 100f)
            } else null
            val r = RectF(left, top, right, bottom)
            paint.style = Paint.Style.FILL
            // A null or 0 color leaves the paint color 0, which is fully transparent, so the fill
            // shows what lies beneath.
            paint.color = room.backgroundColor?.takeIf { it != 0 } ?: 0
            c.drawRoundRect(r, 6f, 6f, paint)
            paint.style = Paint.Style.STROKE
            paint.strokeWidth = 1f
            paint.color = room.boarderColor ?: Color.DKGRAY
            c.drawRoundRect(r, 6f, 6f, paint)
            lineLength?.let {
                paint.style = Paint.Style.FILL
                // The exit is a 4-unit band in the map background color, centred on the edge, that
                // covers that part of the border.
                paint.color = backgroundColorInt
                when (direction) {
                    "top" -> {
                        val half = 4f/2
                        // Example: left 100, width 200, length 60 covers x 170 to 230 and y top
                        // minus 2 to top plus 2.
                        c.drawRect(
                            left + (room.width - it) / 2,
                            top - half,
                            left + (room.width + it) / 2,
                            top + half,
                            paint
                        )
                    }
                    "bottom" -> {
                        val half = 4f/2
                        c.drawRect(
                            left + (room.width - it) / 2,
                            bottom - half,
                            left + (room.width + it) / 2,
                            bottom + half,
                            paint
                        )
                    }
                    "left" -> {
                        val half = 4f/2
                        c.drawRect(
                            left - half,
                            top + (room.height - it) / 2,
                            left + half,
                            top + (room.height + it) / 2,
                            paint
                        )
                    }
                    "right" -> {
                        val half = 4f/2
                        c.drawRect(
                            right - half,
                            top + (room.height - it) / 2,
                            right + half,
                            top + (room.height + it) / 2,
                            paint
                        )
                    }
                }
            }
            if (room.notSmoking == true) {
                val noSmokingWidth = 32f
                val noSmokingHeight = 32f
                // A 32x32 badge centred on the room's top-right corner.
                val rectF = RectF(right - noSmokingWidth / 2, top - noSmokingHeight / 2, right + noSmokingWidth / 2, top + noSmokingHeight / 2)
                if (!noSmokingBitmap.isRecycled) {
                    c.drawBitmap(noSmokingBitmap, null, rectF, bitmapPaint)
                }
            }
        }
    }

    private fun drawSeats(c: Canvas, online: List<OnlineSessionInfo>) {
        seats.forEach { seat ->
            val cx = seat.x + seat.width / 2f
            val cy = seat.y + seat.height / 2f

            // Online seats (status 1 and a matching session) use red; otherwise status 1 uses
            // white, 0 grey, and any other status the seat's own suffix.
            val suffix = if (isSeatOnline(seat, online) == true) {
                "red.png"
            } else {
                when (seat.status) {
                    1 -> "white.png"
                    0 -> "grey.png"
                    else -> seat.suffix
                }
            }

            // Placeholders follow the same order, except every status other than 1 gets the grey
            // bitmap.
            val placeHolder = if (isSeatOnline(seat, online) == true) {
                seatUsedBitmap
            } else {
                when (seat.status) {
                    1 -> seatNoUseBitmap
                    else -> seatDisableBitmap
                }
            }

            // 异步加载带 pivot 缩放的图标；未命中用占位 bitmap
            val iconPx = max(24, max(seat.width, seat.height).toInt())
            // iconPx is the larger side, at least 24, e.g. a 20x30 seat gives 30 and a 10x10 seat
            // 24. A null result from the loader falls back to the placeholder.
            val icon = seatIconLoader.getOrLoad(suffix, iconPx, seat.seatScale) ?: placeHolder

            val seatRect = scaledRect(cx, cy, seat.width, seat.height, seat.seatScale)

            // Only the icon is rotated; restoreToCount in finally keeps the canvas matrix balanced
            // even if drawing throws, so the name below is drawn unrotated.
            val saveSeat = c.save()
            try {
                c.rotate(getSeatRotate(seat), cx, cy)
                if (!icon.isRecycled) c.drawBitmap(icon, null, seatRect, bitmapPaint)
            } finally {
                c.restoreToCount(saveSeat)
            }

            // 文本：name 居中
            seat.name?.takeIf { it.isNotBlank() }?.let { text ->
                textPaint.color = if (seat.status == 1) {
                    // Dark grey text on a free seat (status 1, not online), white in every other
                    // case.
                    if (isSeatOnline(seat, online) != true) ContextCompat.getColor(context, R.color.color_3d3d3d)
                    else ContextCompat.getColor(context, R.color.white)
                } else ContextCompat.getColor(context, R.color.white)
                // Text size follows the scaled rect, so seatScale also scales the name.
                textPaint.textSize = seatRect.height() * 0.30f
                val w = textPaint.measureText(text)
                val x = seatRect.left + (seatRect.width() - w) / 2f
                val fm = textPaint.fontMetrics
                val fontHeight = fm.descent - fm.ascent
                // 补偿字体 baseline 偏移，确保文本垂直居中到座位中心
                val y = seatRect.centerY() + fontHeight / 4f
                c.drawText(text, x, y, textPaint)
            }
        }
    }

    private fun drawRoomNames(c: Canvas) {
        // 房间名（静态）
        rooms.forEach { r ->
            val text = r.name?.takeIf { it.isNotBlank() } ?: return@forEach
            textPaint.color = (r.fontColor ?: Color.DKGRAY)
            textPaint.textSize = r.fontSize
            val x = r.x + 5f
            // Places the baseline so the text's bottom sits 1 unit above the room's top edge, 5
            // units in from its left; fontSize is used directly as text size.
            val y = (r.y - textPaint.fontMetrics.bottom) -1
            c.drawText(text, x, y, textPaint)
        }
    }

    private fun drawLabels(c: Canvas) {
        // label（静态）
        val tmpRect = Rect()
        labels.forEach { r ->
            val text = r.name?.takeIf { it.isNotBlank() } ?: return@forEach
            textPaint.color = (r.fontColor ?: Color.DKGRAY)
            textPaint.textSize = r.fontSize
            // 计算出 y 绘制位置
            val metrics = textPaint.fontMetrics
            val textLeft = r.x
            // metrics.top is negative, so the text's top lands at the label's y.
            val textBase = r.y - metrics.top

            // 获取文本宽度
            textPaint.getTextBounds(text, 0, text.length, tmpRect)
            val width = textPaint.measureText(text)
            // 计算旋转中心
            val centerX = textLeft + width / 2f
            // Horizontal centre uses the advance width, vertical centre the glyph bounds, which
            // are relative to the baseline and so are shifted by textBase.
            val centerY = (tmpRect.top + tmpRect.bottom) / 2f + textBase
            // 设置旋转角度（单位：度）
            val rotationDegrees: Float = if (r.direction == null) {
                r.rotation
            } else {
                // A non-null direction overrides rotation, and an unknown direction falls back to
                // it.
                when(r.direction) {
                    "left" -> 270f
                    "right" -> 90f
                    "top" -> 0f
                    "bottom" -> 180f
                    else -> r.rotation
                }
            }
            ALog.i( r.name+"=======>" +rotationDegrees)
            if (rotationDegrees == 0f) {
                c.drawText(text, r.x, textBase, textPaint)
            } else {
                // The save and restore pair keeps one label's rotation from carrying over to the
                // next.
                c.save()
                c.rotate(rotationDegrees, centerX, centerY)
                c.drawText(text, r.x, textBase, textPaint)
                c.restore()
            }
        }
    }

    /**
     * Returns null for any status other than 1, which is why callers compare with == true; a match
     * is a session whose computerName equals the seat name.
     */
    private fun isSeatOnline(seat: Element, online: List<OnlineSessionInfo>): Boolean? {
        return if (seat.status == 1)
            online.any { it.computerName == seat.name }
        else null
    }

    /**
     * 座位旋转角度：仅按 direction 映射 0/90/180/270，不读取 element.rotation。
     */
    private fun getSeatRotate(seat: Element): Float {
        return when (seat.direction) {
            "left" -> 270f
            "right" -> 90f
            "top" -> 0f
            "bottom" -> 180f
            else -> 0f
        }
    }

    /**
     * 以中心为 pivot 按 scale 缩放的目标矩形，scale 下限为 0.1。
     */
    private fun scaledRect(cx: Float, cy: Float, w: Float, h: Float, scale: Float): RectF {
        val s = scale.coerceAtLeast(0.1f)
        // Example: centre (100,100), 40x40, scale 0.8 gives halfW 16 and the rect 84..116.
        val halfW = w * s / 2f
        val halfH = h * s / 2f
        return RectF(cx - halfW, cy - halfH, cx + halfW, cy + halfH)
    }

    /**
     * Recycles the buffer and drops the canvas and background reference; element lists, world size
     * and the placeholder bitmaps stay, and rebuildBuffer is needed before drawing again.
     */
    fun release() {
        synchronized(drawLock) {
            bufferBitmap = BitmapUtils.safeRecycle(bufferBitmap)
            bufferCanvas = null
            backgroundBitmap = null
        }
    }
}
