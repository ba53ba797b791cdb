package com.valvora.sikimage

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Color
import android.util.Base64
import java.io.ByteArrayOutputStream
import java.io.File
import java.nio.ByteBuffer
import java.nio.ByteOrder

/**
 * 图片转换工具
 */
object ImageConvertUtils {

    /**
     * Bitmap 以 JPEG（质量 100）编码为 Base64（不换行），bitmap 为 null 或编码失败时返回 null
     */
    @JvmStatic
    fun bitmapToBase64(bitmap: Bitmap?): String? {
        if (bitmap == null) return null
        return ByteArrayOutputStream().use { bos ->
            if (!bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos)) return null
            Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP)
        }
    }

    /**
     * Base64 解码为 Bitmap，内容不是合法 Base64 或图片时返回 null
     */
    @JvmStatic
    fun base64ToBitmap(base64: String): Bitmap? {
        return try {
            val bytes = Base64.decode(base64, Base64.DEFAULT)
            BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    /**
     * 读取 TIFF 文件为 Bitmap。系统解码器不支持时按基线 TIFF 解析：
     * 第一幅图像、未压缩或 PackBits 压缩、8 位灰度 / 1 位黑白 / 8 位 RGB(A)。其他格式返回 null。
     */
    @JvmStatic
    fun tifToBitmap(filePath: String): Bitmap? {
        val file = File(filePath)
        if (!file.isFile) return null
        BitmapFactory.decodeFile(filePath)?.let { return it }
        return try {
            decodeBaselineTiff(file.readBytes())
        } catch (e: RuntimeException) {
            null
        }
    }

    private fun decodeBaselineTiff(data: ByteArray): Bitmap? {
        val buf = ByteBuffer.wrap(data)
        buf.order(
            when (String(data, 0, 2, Charsets.US_ASCII)) {
                "II" -> ByteOrder.LITTLE_ENDIAN
                "MM" -> ByteOrder.BIG_ENDIAN
                else -> return null
            }
        )
        if (buf.getShort(2).toInt() != 42) return null
        val ifd = buf.getInt(4)
        val tags = HashMap<Int, IntArray>()
        for (i in 0 until (buf.getShort(ifd).toInt() and 0xFFFF)) {
            val entry = ifd + 2 + i * 12
            val tag = buf.getShort(entry).toInt() and 0xFFFF
            val type = buf.getShort(entry + 2).toInt()
            val count = buf.getInt(entry + 4)
            val size = when (type) {
                1, 2, 6, 7 -> 1
                3 -> 2
                else -> 4
            }
            val base = if (count * size <= 4) entry + 8 else buf.getInt(entry + 8)
            tags[tag] = IntArray(count) { k ->
                when (size) {
                    1 -> buf.get(base + k).toInt() and 0xFF
                    2 -> buf.getShort(base + k * 2).toInt() and 0xFFFF
                    else -> buf.getInt(base + k * 4)
                }
            }
        }
        val width = tags[256]?.get(0) ?: return null
        val height = tags[257]?.get(0) ?: return null
        val bits = tags[258]?.get(0) ?: 1
        val compression = tags[259]?.get(0) ?: 1
        val photometric = tags[262]?.get(0) ?: 1
        val samples = tags[277]?.get(0) ?: 1
        val offsets = tags[273] ?: return null
        val counts = tags[279] ?: return null
        if (compression != 1 && compression != 32773) return null

        // 拼接所有条带的像素数据
        val raw = ByteArrayOutputStream()
        offsets.forEachIndexed { i, offset ->
            val strip = data.copyOfRange(offset, offset + counts[i])
            raw.write(if (compression == 32773) unpackBits(strip) else strip)
        }
        val pixels = raw.toByteArray()
        val argb = IntArray(width * height)
        when {
            (photometric == 0 || photometric == 1) && bits == 1 -> {
                val rowBytes = (width + 7) / 8
                for (y in 0 until height) for (x in 0 until width) {
                    val bit = (pixels[y * rowBytes + x / 8].toInt() shr (7 - x % 8)) and 1
                    argb[y * width + x] = if ((bit == 1) == (photometric == 1)) Color.WHITE else Color.BLACK
                }
            }
            (photometric == 0 || photometric == 1) && bits == 8 -> {
                for (i in argb.indices) {
                    val v = pixels[i * samples].toInt() and 0xFF
                    val g = if (photometric == 0) 255 - v else v
                    argb[i] = Color.rgb(g, g, g)
                }
            }
            photometric == 2 && bits == 8 && samples >= 3 -> {
                for (i in argb.indices) {
                    val p = i * samples
                    val alpha = if (samples >= 4) pixels[p + 3].toInt() and 0xFF else 255
                    argb[i] = Color.argb(alpha, pixels[p].toInt() and 0xFF, pixels[p + 1].toInt() and 0xFF, pixels[p + 2].toInt() and 0xFF)
                }
            }
            else -> return null
        }
        return Bitmap.createBitmap(argb, width, height, Bitmap.Config.ARGB_8888)
    }

    // PackBits 解压
    private fun unpackBits(src: ByteArray): ByteArray {
        val out = ByteArrayOutputStream()
        var i = 0
        while (i < src.size) {
            val n = src[i++].toInt()
            when {
                n >= 0 -> { out.write(src, i, n + 1); i += n + 1 }
                n != -128 -> { repeat(1 - n) { out.write(src[i].toInt()) }; i++ }
            }
        }
        return out.toByteArray()
    }
}
