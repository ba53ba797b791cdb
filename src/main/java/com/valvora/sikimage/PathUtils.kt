/*
 * Turns interleaved x,y values into a polyline Path, closed only for 4, 6 or 8 values.
 */
package com.valvora.sikimage

import android.graphics.Path

object PathUtils {

    /**
     * 将点数组转换为Path - 点数组长度在3到8之间且为偶数时闭合
     */
    fun getPath(points: FloatArray): Path {
        val path = Path()
        // At least two values are needed, or this indexing throws.
        path.moveTo(points[0], points[1])
        var i = 2
        while (i < points.size - 1) {
            path.lineTo(points[i], points[i + 1])
            i += 2
        }

        if (points.size in 3..8 && points.size % 2 == 0) {
            path.close()
        }
        return path
    }
}
