package com.miterix.ui_base.components.seat_map

import android.graphics.RectF
import androidx.compose.runtime.mutableStateOf
import androidx.compose.ui.geometry.Offset
import kotlin.ranges.coerceAtLeast
import kotlin.ranges.coerceIn

/**
 * 画布变换状态
 *
 * @property scale             缩放倍数
 * @property offsetX           X 偏移
 * @property offsetY           Y 偏移
 */
internal class SeatMapTransformState {

    private val scaleState = mutableStateOf(1f)

    private val offsetXState = mutableStateOf(0f)

    private val offsetYState = mutableStateOf(0f)

    val scale: Float
        get() = scaleState.value

    val offsetX: Float
        get() = offsetXState.value

    val offsetY: Float
        get() = offsetYState.value

    /**
     * 重置居中
     *
     * @param viewW            视口宽度（像素）
     * @param viewH            视口高度（像素）
     * @param worldW           世界宽度（像素）
     * @param worldH           世界高度（像素）
     */
    fun resetAndCenter(viewW: Int, viewH: Int, worldW: Float, worldH: Float) {
        // Nothing changes for an empty view or world, so the previous scale and offsets stay.
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) {
            return
        }
        // Fit the limiting axis. For a 1000x500 view and a 2000x2000 world, the world ratio 1 is
        // not above 2, so scale = 500/2000 = 0.25, offsetX = (1000 - 500)/2 = 250 and offsetY = 0.
        val fitScale: Float = if (worldW / worldH > viewW.toFloat() / viewH) {
            viewW.toFloat() / worldW
        } else {
            viewH.toFloat() / worldH
        }
        scaleState.value = fitScale.coerceIn(
            0.1f, 5f
        )
        // Offsets use the clamped scale so the centering matches what is drawn.
        offsetXState.value = (viewW - worldW * scaleState.value) / 2f
        offsetYState.value = (viewH - worldH * scaleState.value) / 2f
    }

    /**
     * 让世界坐标系中的 [bounds] 等比例铺满视口
     *
     * 与 [resetAndCenter] 区别：本方法针对**内容包围盒**（而非整幅世界图）计算缩放，
     * 内容稀疏时会放大填充整个视口面积，但仍保留 [marginRatio] 的边距避免贴边
     *
     * @param bounds            世界坐标系中的内容包围盒
     * @param viewW             视口宽度（像素）
     * @param viewH             视口高度（像素）
     * @param worldW            世界坐标系宽度（像素），用于 clamp 边界
     * @param worldH            世界坐标系高度（像素），用于 clamp 边界
     * @param marginRatio       边距比例（0~0.5），0.05 表示每侧留 5% 边距
     */
    fun fitToBounds(
        bounds: RectF, viewW: Int, viewH: Int, worldW: Float, worldH: Float, marginRatio: Float = 0.05f
    ) {
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) {
            return
        }
        
        if (bounds.width() <= 1f || bounds.height() <= 1f) {
            return
        }
        val bw = bounds.width().coerceAtLeast(1f)
        val bh = bounds.height().coerceAtLeast(1f)
        val sx = viewW.toFloat() / bw
        val sy = viewH.toFloat() / bh
        // A 400x200 box in a 1000x500 view gives sx = sy = 2.5, so the target scale is 2.5 * 0.95
        // = 2.375. Every result is kept within 0.1..5.
        val targetScale = (kotlin.math.min(sx, sy) * (1f - marginRatio)).coerceIn(
            0.1f, 5f
        )
        
        // 居中：让内容中心对齐视口中心
        // offset = view 中心 - bounds 中心在屏幕中的位置
        val newOffsetX = (viewW - bw * targetScale) / 2f - bounds.left * targetScale
        val newOffsetY = (viewH - bh * targetScale) / 2f - bounds.top * targetScale
        
        // The clamp in setTransform can still move these offsets. A box near the world edge gives
        // way to keeping the world covering the view.
        setTransform(
            targetScale, newOffsetX, newOffsetY, viewW, viewH, worldW, worldH
        )
    }

    /**
     * 设置变换（带 clamp）
     *
     * @param scale                缩放倍数
     * @param offsetX              X 偏移
     * @param offsetY              Y 偏移
     * @param viewW                视口宽度（像素）
     * @param viewH                视口高度（像素）
     * @param worldW               世界宽度（像素）
     * @param worldH               世界高度（像素）
     */
    fun setTransform(
        scale: Float, offsetX: Float, offsetY: Float, viewW: Int, viewH: Int, worldW: Float, worldH: Float
    ) {
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) {
            return
        }
        scaleState.value = scale.coerceIn(
            0.1f, 5f
        )
        offsetXState.value = offsetX
        offsetYState.value = offsetY
        // The offsets passed in are only a request. Clamping decides the stored values.
        clampToBounds(viewW, viewH, worldW, worldH)
    }

    /**
     * 多指手势
     *
     * 缩放 + 平移：以双指中点为锚点缩放，保证锚点下方的世界坐标不发生跳变，同时累积 pan
     * 支持双指向同一方向拖动实现平移
     *
     * @param centroid             双指中点（屏幕坐标）
     * @param pan                  双指平移增量（像素）
     * @param zoom                 缩放倍率（>1 放大，<1 缩小）
     * @param viewW                视口宽度（像素）
     * @param viewH                视口高度（像素）
     * @param worldW               世界宽度（像素）
     * @param worldH               世界高度（像素）
     */
    fun onTransformGesture(
        centroid: Offset, pan: Offset, zoom: Float, viewW: Int, viewH: Int, worldW: Float, worldH: Float
    ) {
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) {
            return
        }
        // The scale is clamped before the anchor math, so at the 0.1 or 5 limits the anchor stays
        // still instead of drifting.
        val newScale = (scale * zoom).coerceIn(
            0.1f, 5f
        )
        
        // 锚点 = 双指中点在世界坐标系下的当前位置
        val worldX = (centroid.x - offsetX) / scale
        val worldY = (centroid.y - offsetY) / scale
        
        // The anchor is computed with the old scale before it is replaced. At scale 1, offset 0
        // and centroid (100,100), zoom 2 gives offset 100 - 200 = -100, so world point 100 still
        // lands on screen x = 100.
        scaleState.value = newScale
        // 先应用 zoom 导致的偏移修正，再叠加 pan
        // 这样 pan 永远可以改变 offset，不会被锚点约束吃掉
        offsetXState.value = centroid.x - worldX * newScale + pan.x
        offsetYState.value = centroid.y - worldY * newScale + pan.y
        clampToBounds(viewW, viewH, worldW, worldH)
    }

    /**
     * 钳制偏移到视口内
     *
     * 视图能装下世界：居中
     * 视图装不下世界：偏移被限制在 [view - world*scale, 0]
     *
     * @param viewW                视口宽度（像素）
     * @param viewH                视口高度（像素）
     * @param worldW               世界宽度（像素）
     * @param worldH               世界高度（像素）
     */
    private fun clampToBounds(viewW: Int, viewH: Int, worldW: Float, worldH: Float) {
        if (viewW <= 0 || viewH <= 0 || worldW <= 0f || worldH <= 0f) {
            return
        }
        val scaledWidth = worldW * scale
        val scaledHeight = worldH * scale
        
        // If the scaled world fits on an axis, it is always centered on that axis and pan is
        // ignored there.
        if (scaledWidth <= viewW) {
            offsetXState.value = (viewW - scaledWidth) / 2f
        } else {
            // Otherwise the world edges may not move inside the view. A 2000-wide world at scale 1
            // in a 1000-wide view allows offsetX in [-1000, 0].
            offsetXState.value = offsetXState.value.coerceIn(viewW - scaledWidth, 0f)
        }
        
        if (scaledHeight <= viewH) {
            offsetYState.value = (viewH - scaledHeight) / 2f
        } else {
            offsetYState.value = offsetYState.value.coerceIn(viewH - scaledHeight, 0f)
        }
    }
}
