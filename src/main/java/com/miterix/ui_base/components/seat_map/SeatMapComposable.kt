/*
 * Shows a pannable, zoomable seat map for a list of floor payloads, with a sidebar for picking the
 * floor. Picking a floor parses its payload, rebuilds the renderer and may load a background
 * image. Online session data is fetched when the floor changes, when the refresh trigger changes,
 * and on a timed loop while the lifecycle is RESUMED. Each new list starts a redraw of the
 * renderer's buffer off the main thread. Every finished redraw bumps bitmapVersion, which the
 * Canvas reads, so it repaints by copying the buffer through the translate and scale held in
 * SeatMapTransformState. The viewport size is learned during the Canvas draw pass and kept in a
 * shared holder that fitting and gesture handling read.
 */
package com.miterix.ui_base.components.seat_map

import android.graphics.Paint
import androidx.compose.foundation.Canvas
import androidx.compose.foundation.background
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.detectTransformGestures
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.wrapContentHeight
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clipToBounds
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.nativeCanvas
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.repeatOnLifecycle
import androidx.lifecycle.compose.LocalLifecycleOwner

import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody
import com.miterix.ui_base.components.seat_map.image.BackgroundLoader
import com.miterix.ui_base.components.seat_map.image.SeatIconLoader
import com.miterix.ui_base.components.seat_map.model.FloorMeta
import com.miterix.ui_base.components.seat_map.parse.SeatMapParser
import com.miterix.ui_base.components.seat_map.render.SeatMapRenderer

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Jetpack Compose 入口：负责把解析模型 [CwdrSeatMapDataBody] 接入缓存 Bitmap 渲染模型。
 * 【新人排错优先看】
 * 1) 黑屏：先看 seatMapDataModels 是否有数据 -> 再看是否调用 setFloor -> 再看 rebuildBuffer。
 * 2) 有图无座位：看 SeatMapParser 是否解析出元素。
 * 3) 手势不正确：看 SeatMapTransformState.onTransformGesture 是否收到 centroid/pan/zoom。
 *
 * 分层说明：
 * 1) 本 Composable 负责生命周期绑定 + 楼层联动 + 在线占用轮询。
 * 2) [SeatMapRenderer] 负责离屏缓存重绘（切楼层、座位图标就绪或在线数据变化时触发）。
 * 3) [SeatMapTransformState] 负责平移缩放状态。
 */
@Composable
fun SeatMapComposable(
    seatMapDataModels: List<CwdrSeatMapDataBody>,
    modifier: Modifier = Modifier,
    /**
     * 是否启用在线占用轮询；为 false 时不自动轮询。
     * 【面试可答】
     * 逻辑是“固定间隔拉取 + 结果覆盖渲染层”，不是持续复杂 diff。
     */
    enableOnlinePolling: Boolean = true,
    onlinePollingIntervalMs: Long = 30_000L,
    onlineRefreshTrigger: Long = 0L,
) {
    val context = LocalContext.current.applicationContext
    // Renderer and background-loader callbacks run outside any LaunchedEffect, so they launch
    // their work here; this scope is cancelled when the composable leaves composition.
    val scope = rememberCoroutineScope()
    /**
     * 【生命周期说明】
     * 用 lifecycleOwner + repeatOnLifecycle 仅在 RESUMED 轮询，避免后台继续刷新。
     */
    val lifecycleOwner = LocalLifecycleOwner.current
    val parser = remember { SeatMapParser() }
    val seatIconLoader = remember { SeatIconLoader(context) }
    val backgroundLoader = remember { BackgroundLoader(context) }
    // The renderer and the code below share the same SeatIconLoader instance, and all four objects
    // are remembered without keys, so each is created once per composition lifetime.
    val renderer = remember { SeatMapRenderer(context, seatIconLoader) }
    /**
     * 【状态机说明】
     * 视图状态只管理 translate/scale，不直接持有座位语义。
     */
    val transformState = remember { SeatMapTransformState() }
    // One Paint is reused on every frame, and bitmap filtering smooths the cached buffer when it
    // is drawn scaled.
    val drawPaint = remember { Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true } }
    /**
     * 面试加分说明：
     * 左侧楼层是“数据模型索引”，不是独立渲染树。
     * 每次切楼层都复用同一 renderer。
     */
    val floors = remember(seatMapDataModels) {
        // A null or blank floor name falls back to a 1-based label, so the entry at index 0
        // becomes "Floor 1".
        seatMapDataModels.mapIndexed { index, data ->
            val name = try {
                data.floorName?.takeIf { it.isNotBlank() } ?: "Floor ${index + 1}"
            } catch (e: Throwable) {
                "Floor ${index + 1}"
            }
            FloorMeta(index, name, data)
        }
    }
    // Keyed on floors, so a new list resets the selection to 0, or to -1 when it is empty; every
    // effect below filters -1 out with an indices check.
    var selectedFloorIndex by remember(floors) { mutableIntStateOf(if (floors.isEmpty()) -1 else 0) }
    // Not keyed on the floor, so the last fetched list stays in place across floor switches until
    // the next fetch overwrites it.
    var onlineSessions by remember { mutableStateOf<List<OnlineSessionInfo>>(emptyList()) }
    // The holder itself is handed to helpers rather than its value, so they read the size at call
    // time.
    val viewportSizeHolder = remember { mutableStateOf(IntSize.Zero) }
    // This counter is used only as a key: incrementing it restarts the fit effect and both
    // pointerInput detectors.
    var fitToContentTick by remember { mutableIntStateOf(0) }
    var bitmapVersion by remember { mutableIntStateOf(0) }
    /**
     * 【并发防护】
     * 使用 generation 取消过期回调，避免用户快速切楼层导致旧背景回调覆盖新楼层状态。
     */
    var loadGeneration by remember { mutableIntStateOf(0) }
    // 供异步回调读取最新的在线数据。
    val onlineSessionsForRender = rememberUpdatedState(onlineSessions)

    // The key is a renderer remembered once, so this runs once; onDispose releases the renderer
    // and destroys both loaders when the composable leaves composition.
    DisposableEffect(renderer) {
        // 【座位图标】加载完成后重绘离屏缓冲区并递增 bitmapVersion，由 Canvas 读取版本重绘。
        renderer.onSeatIconReady = {
            scope.launch {
                // The redraw reads sessions through the State holder, so an icon that arrives late
                // is drawn with the newest list, not the one captured here.
                redrawBuffer(renderer, onlineSessionsForRender) {
                    bitmapVersion++
                }
            }
        }
        onDispose {
            renderer.release()
            seatIconLoader.destroy()
            backgroundLoader.destroy()
        }
    }

    // Runs on every floor selection; an index of -1 or one out of range skips the fetch, and the
    // result is assigned back on the effect's own thread after IO.
    LaunchedEffect(selectedFloorIndex) {
        selectedFloorIndex.takeIf { it in floors.indices } ?: return@LaunchedEffect
        onlineSessions = withContext(Dispatchers.IO) { loadOnlineSessions() }
    }

    LaunchedEffect(onlineRefreshTrigger) {
        // The initial value 0 is skipped, so only a caller-supplied change to the trigger calls
        // loadFreshOnlineSessions.
        if (onlineRefreshTrigger == 0L) return@LaunchedEffect
        selectedFloorIndex.takeIf { it in floors.indices } ?: return@LaunchedEffect
        onlineSessions = withContext(Dispatchers.IO) {
            loadFreshOnlineSessions()
        }
    }
    // The boolean key floors.isNotEmpty() restarts polling only when the list switches between
    // empty and non-empty, not on every new list.
    LaunchedEffect(lifecycleOwner, enableOnlinePolling, onlinePollingIntervalMs, floors.isNotEmpty()) {
        if (!enableOnlinePolling || floors.isEmpty()) return@LaunchedEffect
        /**
         * 【轮询高频讨论】
         * 1) 为什么不直接用 `while + delay`？可以，但 repeatOnLifecycle 更天然贴近生命周期边界。
         * 2) 如果接口慢怎么办？可加 timeout + 指数退避，这里保持最小复杂度。
         */
        lifecycleOwner.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
            // The delay comes first, so with the default the first poll fires 30 000 ms after
            // resuming; the floor-change effect covers the initial load. Leaving RESUMED cancels
            // the loop mid-delay, and resuming starts a fresh full interval.
            while (true) {
                delay(onlinePollingIntervalMs)
                onlineSessions = withContext(Dispatchers.IO) {
                    loadOnlineSessions()
                }
            }
        }
    }

    LaunchedEffect(selectedFloorIndex, floors) {
        val floor = floors.getOrNull(selectedFloorIndex) ?: return@LaunchedEffect
        // The generation is bumped before parsing, so any background callback still pending from
        // an earlier floor sees a mismatch and drops its bitmap.
        val currentGeneration = ++loadGeneration
        // If parsing throws or yields null, the effect returns without touching the renderer, so
        // the previously drawn floor stays on screen.
        val parsed = runCatching { parser.parse(floor.model) }.getOrNull() ?: return@LaunchedEffect
        /**
         * 先清旧背景并 rebuild 一次：
         * 1) 这样用户立刻看到“新楼层座位框”而非空白；
         * 2) 再异步拉背景；
         * 3) 广义优点是首屏可交互更快。
         */
        renderer.setBackground(null)
        renderer.setFloor(parsed.seatMapData, parsed.elements)
        renderer.rebuildBuffer()
        // A null or blank URL takes the else branch, which fits and redraws straight away inside
        // this effect.
        val bgUrl = parsed.seatMapData.baseOptions?.bgImage
        if (!bgUrl.isNullOrBlank()) {
            // The generation captured at launch is compared with the current one; for example, a
            // callback from generation 3 arriving after a switch to generation 4 returns without
            // applying anything.
            backgroundLoader.load(bgUrl) { bitmap ->
                if (currentGeneration != loadGeneration) return@load
                renderer.setBackground(bitmap)
                // 背景到达后再触发一次重建与延迟适配，保证“座位 + 背景”完整绘制。
                renderer.setFloor(parsed.seatMapData, parsed.elements)
                renderer.rebuildBuffer()
                // The callback is not a coroutine, so fitting and the IO redraw go through scope;
                // bumping fitToContentTick also restarts the fit effect and the gesture detectors.
                scope.launch {
                    fitToContentTick++
                    fitToContentIfPossible(renderer, transformState, viewportSizeHolder)
                    redrawBuffer(renderer, onlineSessionsForRender) {
                        bitmapVersion++
                    }
                }
            }
        } else {
            // With no background, the same tick, fit and redraw sequence runs directly in the
            // effect.
            fitToContentTick++
            fitToContentIfPossible(renderer, transformState, viewportSizeHolder)
            redrawBuffer(renderer, onlineSessionsForRender) {
                bitmapVersion++
            }
        }
    }

    // This also runs on first composition with the empty list; redrawBuffer returns early until
    // the renderer is ready.
    LaunchedEffect(onlineSessions) {
        redrawBuffer(renderer, onlineSessionsForRender) {
            bitmapVersion++
        }
    }

    // The first Canvas pass stores a non-zero size, which restarts this effect and produces the
    // initial fit.
    LaunchedEffect(viewportSizeHolder.value, fitToContentTick) {
        /**
         * 【并发控制说明】
         * backgroundLoader callback 是异步的，若不纳入 key 会出现“首屏只画座位、背景慢半拍”。
         * 加 fitToContentTick 的核心目的是：背景返回后强制补一次 fit。
         */
        fitToContentIfPossible(renderer, transformState, viewportSizeHolder)
    }

    Box(modifier = modifier.background(Color.White)) {
        // With no floors, a placeholder message replaces the sidebar and the map.
        if (floors.isEmpty()) {
            Box(modifier = Modifier.fillMaxSize(), contentAlignment = Alignment.Center) {
                Text(text = "暂无座位图数据", color = Color(0xFF666666))
            }
        } else {
            Row(modifier = Modifier.fillMaxSize(), verticalAlignment = Alignment.Top) {
                // Tapping the floor that is already selected leaves the state unchanged.
                SeatFloorSidebar(floors, selectedFloorIndex) {
                    if (it != selectedFloorIndex) selectedFloorIndex = it
                }
                Box(
                    modifier = Modifier
                        .weight(1f)
                        .fillMaxHeight()
                        .background(Color.White)
                        .clipToBounds(),
                    contentAlignment = Alignment.TopStart,
                ) {
                    /**
                     * 【Canvas 渲染流程图】
                     * onDraw -> nativeCanvas.save/clip/translate/scale -> renderer.drawBufferTo -> restore。
                     * 面试可答：
                     * “屏幕绘制只做缓存图搬运，所有复杂路径解析都不在帧回调中进行。”
                     */
                    Canvas(
                        modifier = Modifier
                            .fillMaxSize()
                            .clipToBounds()
                            /**
                             * 【手势链路】
                             * pointerInput -> onTransformGesture -> 状态更新 -> Canvas 重绘。
                             * 双击时重新适配内容。
                             */
                            .pointerInput(selectedFloorIndex, viewportSizeHolder.value, fitToContentTick) {
                                // Both detectors restart when the floor, the viewport size or the
                                // fit tick changes, so their lambdas see fresh values; a double
                                // tap fits the content again.
                                detectTapGestures(onDoubleTap = {
                                    fitToContentIfPossible(renderer, transformState, viewportSizeHolder)
                                })
                            }
                            .pointerInput(selectedFloorIndex, viewportSizeHolder.value, fitToContentTick) {
                                // panZoomLock = false lets pan and zoom apply in the same gesture,
                                // and the rotation argument is ignored. Sizes are floored at 1, so
                                // the state never receives a zero dimension.
                                detectTransformGestures(panZoomLock = false) { centroid, pan, zoom, _ ->
                                    if (!renderer.isReady()) return@detectTransformGestures
                                    /**
                                     * 手势回调参数说明：
                                     * 1) centroid：双指中心点，作为围绕锚点缩放的焦点。
                                     * 2) pan：当前帧位移增量。
                                     * 3) zoom：当前帧缩放倍率增量；不是累计值。
                                     */
                                    transformState.onTransformGesture(
                                        centroid = centroid,
                                        pan = pan,
                                        zoom = zoom,
                                        viewW = viewportSizeHolder.value.width.coerceAtLeast(1),
                                        viewH = viewportSizeHolder.value.height.coerceAtLeast(1),
                                        worldW = renderer.worldWidth().coerceAtLeast(1f),
                                        worldH = renderer.worldHeight().coerceAtLeast(1f),
                                    )
                                }
                            },
                    ) {
                        // 记录 Canvas 实际尺寸作为视口大小。
                        val vw = size.width.toInt()
                        // The holder is written only when the size differs, so a steady layout
                        // does not write state on every frame; a real change triggers the fit
                        // effect.
                        val vh = size.height.toInt()
                        if (viewportSizeHolder.value.width != vw || viewportSizeHolder.value.height != vh) {
                            viewportSizeHolder.value = IntSize(vw, vh)
                        }
                        // 先用背景色铺满，防止首帧透出宿主窗口背景。
                        drawRect(color = Color(renderer.backgroundColorInt()), size = size)
                        // 仅用于声明对 bitmapVersion 的重绘依赖。
                        bitmapVersion
                        // The background rectangle is drawn before this check, so an unready
                        // renderer still shows its background colour instead of the window behind
                        // it.
                        if (!renderer.isReady()) return@Canvas
                        // 绘制 renderer 的离屏缓冲区。
                        val nativeCanvas = drawContext.canvas.nativeCanvas
                        // The save count is restored in finally, so an exception in drawBufferTo
                        // still leaves the canvas matrix and clip balanced.
                        val save = nativeCanvas.save()
                        try {
                            // 显式裁剪到视口：即使父容器 clip 失效，也不会画到左侧栏。
                            nativeCanvas.clipRect(0f, 0f, size.width, size.height)
                            nativeCanvas.translate(transformState.offsetX, transformState.offsetY)
                            // Translate, then scale, maps a world point (x, y) to (offsetX +
                            // scale·x, offsetY + scale·y); with scale 2 and offset (10, 0), the
                            // world point (5, 5) lands at (20, 10).
                            nativeCanvas.scale(transformState.scale, transformState.scale)
                            // 缓冲区按 world 坐标绘制，由此处的矩阵统一变换到屏幕。
                            renderer.drawBufferTo(nativeCanvas, drawPaint)
                        } finally {
                            nativeCanvas.restoreToCount(save)
                        }
                    }
                }
            }
        }
    }
}

/**
 * Stateless list of floor buttons that reports the tapped index through onSelect and highlights
 * the one equal to selectedIndex.
 */
@Composable
private fun SeatFloorSidebar(floors: List<FloorMeta>, selectedIndex: Int, onSelect: (Int) -> Unit) {
    Column(
        modifier = Modifier
            .width(110.dp)
            .fillMaxHeight()
            .background(Color.White)
            .verticalScroll(rememberScrollState())
            .padding(vertical = 8.dp, horizontal = 8.dp),
        verticalArrangement = Arrangement.spacedBy(8.dp),
    ) {
        /**
         * 【扩展说明】
         * 楼层列表很短，直接 Column 即可；若楼层很多，可升级 LazyColumn。
         */
        floors.forEachIndexed { index, floor ->
            val selected = index == selectedIndex
            // Each box is 94.dp wide, which is the 110.dp column minus 8.dp padding on each side,
            // so the boxes fill the column.
            Box(
                modifier = Modifier
                    .width(94.dp)
                    .wrapContentHeight()
                    .background(if (selected) Color(0xFF1E88E5) else Color.White, RoundedCornerShape(10.dp))
                    .padding(horizontal = 8.dp, vertical = 12.dp)
                    .pointerInput(index, selectedIndex) {
                        // Keyed on index and selectedIndex, so the tap handler is rebuilt when the
                        // selection moves.
                        detectTapGestures(onTap = { onSelect(index) })
                    },
                contentAlignment = Alignment.Center,
            ) {
                Text(text = floor.name, color = if (selected) Color.White else Color.Black)
            }
        }
    }
}

/**
 * 按内容实际 bbox 适配视口；无内容边界时居中重置。
 */
internal fun fitToContentIfPossible(
    renderer: SeatMapRenderer,
    state: SeatMapTransformState,
    viewportSizeHolder: MutableState<IntSize>,
) {
    val vw = viewportSizeHolder.value.width
    val vh = viewportSizeHolder.value.height
    // Before the first draw the size is zero, so this is a no-op, and it is retried when the size
    // key changes.
    if (vw <= 0 || vh <= 0 || !renderer.isReady()) return
    // A null content bounds falls back to resetting and centring the whole world rect in the
    // viewport.
    val crop = renderer.contentBounds()
    if (crop != null) {
        state.fitToBounds(
            crop,
            vw,
            vh,
            renderer.worldWidth(),
            renderer.worldHeight(),
            0.05f,
        )
    } else {
        state.resetAndCenter(vw, vh, renderer.worldWidth(), renderer.worldHeight())
    }
}

/**
 * drawToBuffer 在 IO 线程执行，避免阻塞主线程。
 * 完成后回调 onCommitted，由 Compose 侧递增 bitmapVersion 以触发 Canvas 读取最新缓冲区。
 */
internal suspend fun redrawBuffer(
    renderer: SeatMapRenderer,
    onlineSessions: State<List<OnlineSessionInfo>>,
    onCommitted: () -> Unit,
) {
    // When the renderer is not ready, onCommitted is not called, so bitmapVersion stays the same
    // and the Canvas does not repaint.
    if (!renderer.isReady()) return
    withContext(Dispatchers.IO) {
        // The session list is read on the IO thread at the moment drawing starts, so a newer list
        // assigned later needs another redraw.
        renderer.drawToBuffer(onlineSessions.value)
    }
    // This runs back on the caller's dispatcher after withContext returns; every caller in this
    // composable uses composition-scoped coroutines, so the version bump happens there.
    onCommitted()
}
