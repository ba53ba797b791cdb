/*
 * Shows one floor of a seat map at a time, with a floor sidebar docked on the left whenever floors
 * exist. loadFromData stores the floors and selects the first one. selectFloor parses that floor,
 * hands it to the renderer, waits for the background image if one is set, then rebuilds the
 * offscreen buffer, fits the view to the content and queries online sessions. Online results
 * arrive on the main thread and go through requestBufferedRedraw, which rebuilds the buffer at
 * most once per 16 ms window. onDraw paints that buffer under the gesture offset and scale inside
 * the map area, and onTouchEvent gives touches to the sidebar first, then to the map gesture in
 * map-area coordinates.
 */
package com.miterix.ui_base.components.seat_map

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import com.miterix.ui_base.components.seat_map.gesture.MapGestureController
import com.miterix.ui_base.components.seat_map.image.BackgroundLoader
import com.miterix.ui_base.components.seat_map.image.SeatIconLoader
import com.miterix.ui_base.components.seat_map.manager.FloorManager
import com.miterix.ui_base.components.seat_map.parse.SeatMapParser
import com.miterix.ui_base.components.seat_map.render.FloorSidebarRenderer
import com.miterix.ui_base.components.seat_map.render.SeatMapRenderer
import com.miterix.ui_base.utils.log.LogUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlin.math.max

/**
 * - [SeatMapRenderer]：整层**一次**绘制到 [android.graphics.Bitmap]，日常 `invalidate` 仅贴图；缓冲失效时再重建。
 * - [requestBufferedRedraw]：合并同帧内多次触发（如图标异步就绪 + 在线数据），避免连续重复重绘。
 * - [onDraw] / [onTouchEvent]：固定世界坐标布局。
 *
 */
class SeatMapView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null
) : View(context, attrs) {
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG)
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG).apply {
        color = Color.BLACK
        // Converts 14 density-independent units to pixels, so a density of 2 gives 28 px.
        textSize = 14f * resources.displayMetrics.density
    }

    private val floorManager = FloorManager()
    private val parser = SeatMapParser()
    private val seatIconLoader = SeatIconLoader(context.applicationContext)
    private val bgLoader = BackgroundLoader(context.applicationContext)
    private val renderer = SeatMapRenderer(context.applicationContext, seatIconLoader)
    private val gesture = MapGestureController()
    private val sidebar = FloorSidebarRenderer(resources.displayMetrics.density)

    /** 楼层切换代际号：异步背景加载可能在用户连续切楼层后才返回，用代际号过滤过期回调 */
    @Volatile
    private var floorGen: Int = 0

    /** 当前楼层的在线异步合并：是否已挂起一次 redraw（同视图重复触发合并） */
    private var pendingRedraw: Boolean = false

    /**
     * Clears the flag before redrawing, so a request that arrives during this redraw can schedule
     * a new one. It redraws the buffer with the latest online snapshot, then invalidates so the
     * new buffer is shown.
     */
    private val redrawRunnable = Runnable {
        pendingRedraw = false
        redrawCurrentFloor(latestOnlineData)
        invalidate()
    }

    /** 悬浮楼层面板停靠方向：固定左侧 */
    private val floorDock = FloorSidebarRenderer.Dock.LEFT

    /**
     * Latest online snapshot for the **current floor**.
     * Drawn into the offscreen buffer; use [requestBufferedRedraw] after updates to keep cost bounded.
     */
    @Volatile
    internal var latestOnlineData: List<OnlineSessionInfo> = emptyList()

    init {
        isClickable = true
        isFocusable = true
        // Each icon that finishes loading asks for a buffered redraw, so several icons that become
        // ready within the same 16 ms window cause a single rebuild.
        renderer.onSeatIconReady = { requestBufferedRedraw() }
    }

    private fun requestBufferedRedraw() {
        // A request is dropped while another is pending or while the view is detached, and a
        // dropped request is not replayed later.
        if (!pendingRedraw && isAttachedToWindow) {
            pendingRedraw = true
            postDelayed(redrawRunnable, 16L)
        }
    }

    fun loadFromData(seatMapDataModels: List<CwdrSeatMapDataBody>) {
        
        floorManager.setFloors(seatMapDataModels)
        // If select returns null for index 0, selectFloor stops at its first line and nothing is
        // redrawn.
        selectFloor(0)
    }

    /**
     * 以地图区域 [mapRect] 为基准，按内容包围盒缩放居中
     */
    private fun fitToContent(mapRect: RectF) {
        // Map-area sizes below 1 px are raised to 1, so a 0.6 px wide area becomes 1 and the
        // gesture controller always gets a positive size.
        val vw = max(1, mapRect.width().toInt())
        val vh = max(1, mapRect.height().toInt())
        val bounds = renderer.contentBounds()
        // Without content bounds, the whole world is fitted instead.
        if (bounds == null) {
            gesture.resetAndCenter(vw, vh, renderer.worldWidth(), renderer.worldHeight())
            return
        }
        gesture.fitToBounds(
            bounds = bounds,
            viewW = vw,
            viewH = vh,
            worldW = renderer.worldWidth(),
            worldH = renderer.worldHeight(),
            marginRatio = 0.05f
        )
    }

    fun selectFloor(index: Int) {
        val meta = floorManager.select(index) ?: return
        // The generation is captured before the asynchronous load. If the user switches to floor A
        // and then to floor B before A's background arrives, A's callback sees a mismatch and
        // returns without touching the renderer.
        floorGen++
        val myGen = floorGen
        val floor = try {
            parser.parse(meta.model)
        } catch (t: Throwable) {
            LogUtils.e("parse floor failed: ${t.message}")
            return
        }
        renderer.setFloor(floor.seatMapData, floor.elements)
        val bgUrl = floor.seatMapData.baseOptions?.bgImage
        if (!bgUrl.isNullOrBlank()) {
            bgLoader.load(bgUrl) { bitmap ->
                if (myGen != floorGen) {
                    return@load
                }
                // The buffer is rebuilt with the new background before fitting. The online fetch
                // comes last, so its redraw always follows a buffer built for this floor.
                renderer.setBackground(bitmap)
                renderer.rebuildBuffer()
                fitToContent(currentMapRect())
                invalidate()
                fetchOnlineData()
            }
        } else {
            // With no background URL, the same steps run at once, and a null background clears the
            // previous floor's image.
            renderer.setBackground(null)
            renderer.rebuildBuffer()
            fitToContent(currentMapRect())
            invalidate()
            fetchOnlineData()
        }
    }

    /**
     * 在 IO 线程查询在线信息，更新该页面的 [latestOnlineData]
     */
    private fun fetchOnlineData() {
        ThreadUtils.runOnIO {
            val result = GlobalRepository.billingRepository.queryAllOnlineInfo()
            // A failed query becomes an empty list, so sessions from an earlier fetch are replaced
            // rather than kept.
            val onlineData = result.getOrNull()
            withContext(Dispatchers.Main) {
                latestOnlineData = onlineData ?: emptyList()
                requestBufferedRedraw()
            }
        }
    }

    /**
     * Only repaints the offscreen buffer, so callers must invalidate to show it.
     */
    private fun redrawCurrentFloor(online: List<OnlineSessionInfo>) {
        renderer.drawToBuffer(online)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        removeCallbacks(redrawRunnable)
        // Without this reset, pendingRedraw would stay true after reattaching and block every
        // later redraw request.
        pendingRedraw = false
    }

    /**
     * 释放资源
     */
    fun release() {
        // The pending redraw is cancelled before the loaders and renderer are released, so the
        // runnable cannot draw into a released renderer.
        removeCallbacks(redrawRunnable)
        pendingRedraw = false
        bgLoader.clear()
        seatIconLoader.clear()
        renderer.release()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // Does nothing until the renderer is ready, because a floor load fits the view itself.
        if (w > 0 && h > 0 && renderer.isReady()) {
            fitToContent(currentMapRect())
            invalidate()
        }
    }

    private val hasFloors: Boolean get() = floorManager.floors.isNotEmpty()

    /** 当前地图可用区域——画布内去除侧栏占位后的剩余区 */
    private fun currentMapRect(): RectF {
        // Sidebar insets are reserved only when floors exist; otherwise the map area is the whole
        // view.
        val insets = if (hasFloors) sidebar.insetsFor(floorDock) else FloorSidebarRenderer.Insets()
        // With a left inset of 80 on a 1080 by 1920 view, the rect is 80, 0, 1080, 1920, so the
        // map is 1000 px wide.
        return RectF(
            insets.left, insets.top, (width - insets.right).toFloat(), (height - insets.bottom).toFloat()
        )
    }

    override fun onDraw(canvas: Canvas) {
        canvas.drawColor(renderer.backgroundColorInt())
        val floors = floorManager.floors
        val hasFloors = floors.isNotEmpty()
        // —— —— 每次绘制按当前尺寸计算布局（不缓存矩形） ——
        if (hasFloors) sidebar.layout(width, height, floors.size, floorDock)
        val mapRect = currentMapRect()
        if (renderer.isReady()) {
            canvas.save()
            canvas.clipRect(mapRect)
            // Translating before scaling keeps the gesture offsets in screen pixels relative to
            // the map area's origin.
            canvas.translate(mapRect.left + gesture.offsetX, mapRect.top + gesture.offsetY)
            canvas.scale(gesture.scaleFactor, gesture.scaleFactor)
            renderer.drawBufferTo(canvas, paint)
            canvas.restore()
        }
        // —— —— 固定层最后绘制，保证浮在地图之上（世界坐标系外，不受平移/缩放影响） ——
        if (hasFloors) sidebar.draw(
            c = canvas,
            floors = floors,
            selectedIndex = floorManager.currentIndex,
            dock = floorDock,
            paint = paint,
            textPaint = textPaint
        )
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        // —— —— 优先：楼层侧栏 —— 点命中→选中楼层；拖动→交给侧栏处理；命中侧栏时消费
        if (hasFloors && sidebar.isInPanel(event.x, event.y)) {
            when (event.actionMasked) {
                MotionEvent.ACTION_DOWN -> {
                    // Stops a parent container from intercepting the drag that starts on the
                    // panel.
                    parent?.requestDisallowInterceptTouchEvent(true)
                    sidebar.onDrag(event, floorDock); return true
                }
                MotionEvent.ACTION_MOVE -> {
                    if (event.pointerCount == 1) {
                        sidebar.onDrag(event, floorDock); invalidate()
                    }
                    return true
                }
                MotionEvent.ACTION_UP -> {
                    val hit = sidebar.hitTest(event.x, event.y)
                    // Tapping the current floor is ignored, which avoids a reparse and a refit.
                    if (hit != null && hit != floorManager.currentIndex) {
                        selectFloor(hit)
                    }
                    return true
                }
                MotionEvent.ACTION_CANCEL -> return true
            }
        }
        // —— —— 其余触摸交给地图手势——坐标先减 mapRect 偏移，传入当前地图区的 Canvas 空间 ——
        if (!renderer.isReady()) return false
        val mapRect = currentMapRect()
        // Shifts a copy of the event by the map origin; a touch at x 200 with a left inset of 80
        // becomes 120, which matches the gesture offsets.
        val mapped = MotionEvent.obtain(event).apply {
            offsetLocation(-mapRect.left, -mapRect.top)
        }
        val vw = max(1, mapRect.width().toInt())
        val vh = max(1, mapRect.height().toInt())
        // 回调：按当前 mapRect 重新做包围盒适配
        val handled = gesture.onTouchEvent(
            event = mapped, viewW = vw, viewH = vh, worldW = max(1f, renderer.worldWidth()),
            worldH = max(1f, renderer.worldHeight())
        ) {
            // The refit uses the mapRect computed for this event.
            fitToContent(mapRect)
        }
        mapped.recycle()
        if (handled) {
            invalidate()
        }
        // The return value tells the system whether this view keeps receiving the rest of the
        // gesture.
        return handled
    }
}
