package com.miterix.ui_base.components.seat_map.util

import android.graphics.Bitmap

object BitmapUtils {

    /**
     * 回收 bitmap（已回收或为 null 时不做处理），固定返回 null，便于 `bmp = safeRecycle(bmp)` 置空。
     */
    @JvmStatic
    fun safeRecycle(bitmap: Bitmap?): Bitmap? {
        if (bitmap != null && !bitmap.isRecycled) {
            bitmap.recycle()
        }
        return null
    }
}
