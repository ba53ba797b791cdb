package com.miterix.ui_base.components.seat_map.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest
import com.miterix.domain.cwdr.CwdrServerUrls
import java.util.concurrent.ConcurrentHashMap
import kotlin.math.max

/**
 * 座位图标加载：按 suffix（如 "white.png"）从 [CwdrServerUrls.SEAT_ICON_BASE_URL] 下载，
 * 按尺寸 × seatScale 解码后缓存。未加载完成时 [getOrLoad] 返回 null，由调用方画占位图。
 */
class SeatIconLoader(private val context: Context) {

    private val imageLoader = ImageLoader(context)
    private val cache = ConcurrentHashMap<String, Bitmap>()
    private val pending = ConcurrentHashMap<String, Disposable>()
    private val waiters = ConcurrentHashMap<String, MutableList<() -> Unit>>()

    /**
     * 预加载；加载完成（或已在缓存中）时回调 onReady。
     */
    fun preload(suffix: String?, sizePx: Int, seatScale: Float, onReady: () -> Unit) {
        load(suffix, sizePx, seatScale, onReady)
    }

    /**
     * 命中缓存直接返回；否则发起加载并返回 null。
     */
    fun getOrLoad(suffix: String?, sizePx: Int, seatScale: Float): Bitmap? {
        if (suffix.isNullOrBlank()) return null
        cache[key(suffix, seatScale)]?.let { return it }
        load(suffix, sizePx, seatScale, null)
        return null
    }

    private fun load(suffix: String?, sizePx: Int, seatScale: Float, onReady: (() -> Unit)?) {
        if (suffix.isNullOrBlank()) return
        val key = key(suffix, seatScale)
        if (cache.containsKey(key)) {
            onReady?.invoke()
            return
        }
        // 同一图标只发起一次请求；等待中的回调在加载完成时一并通知
        onReady?.let { waiters.getOrPut(key) { mutableListOf() }.add(it) }
        if (pending.containsKey(key)) return
        val px = max(1, (sizePx * seatScale).toInt())
        val request = ImageRequest.Builder(context)
            .data(CwdrServerUrls.SEAT_ICON_BASE_URL + suffix)
            .size(px, px)
            .allowHardware(false)
            .target(
                onSuccess = { drawable ->
                    pending.remove(key)
                    (drawable as? BitmapDrawable)?.bitmap?.let { cache[key] = it }
                    waiters.remove(key)?.forEach { it() }
                },
                onError = {
                    pending.remove(key)
                    waiters.remove(key)
                }
            )
            .build()
        pending[key] = imageLoader.enqueue(request)
    }

    // 与预加载去重一致：按 suffix + seatScale 缓存，尺寸以第一次加载为准
    private fun key(suffix: String, seatScale: Float) = "$suffix#$seatScale"

    /** 取消未完成的请求并清空缓存（切换楼层/页面时调用）。 */
    fun clear() {
        pending.values.forEach { it.dispose() }
        pending.clear()
        waiters.clear()
        cache.clear()
    }

    /** 释放：之后不再使用该实例。 */
    fun destroy() {
        clear()
        imageLoader.shutdown()
    }
}
