package com.miterix.ui_base.components.seat_map.image

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import coil.ImageLoader
import coil.request.Disposable
import coil.request.ImageRequest

/**
 * 座位图背景图加载：同一时间只保留最近一次请求，加载成功后在主线程回调 bitmap，失败时不回调。
 */
class BackgroundLoader(private val context: Context) {

    private val imageLoader = ImageLoader(context)
    private var current: Disposable? = null

    fun load(url: String, onLoaded: (Bitmap) -> Unit) {
        current?.dispose()
        val request = ImageRequest.Builder(context)
            .data(url)
            .allowHardware(false)
            .target(onSuccess = { drawable ->
                (drawable as? BitmapDrawable)?.bitmap?.let(onLoaded)
            })
            .build()
        current = imageLoader.enqueue(request)
    }

    /** 取消未完成的请求。 */
    fun clear() {
        current?.dispose()
        current = null
    }

    /** 释放：之后不再使用该实例。 */
    fun destroy() {
        clear()
        imageLoader.shutdown()
    }
}
