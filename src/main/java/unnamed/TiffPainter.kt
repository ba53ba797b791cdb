/*
 * Compose Painter that decodes a TIFF file once through ImageConvertUtils, then draws it scaled to
 * fit and centred. A null bitmap yields a zero intrinsic size and draws nothing.
 */
package unnamed

import android.graphics.Bitmap

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.graphics.drawscope.DrawScope
import androidx.compose.ui.graphics.painter.Painter
import androidx.compose.ui.unit.IntOffset
import androidx.compose.ui.unit.IntSize

import com.valvora.sikimage.ImageConvertUtils

class TiffPainter(
    filePath: String
) : Painter() {

    /**
     * Decoded once during construction; the painter never reloads the file.
     */
    private val bitmap: Bitmap? = loadTiffAsBitmap(filePath)

    override val intrinsicSize: Size
        get() = Size(
            width = bitmap?.width?.toFloat() ?: 0F,
            height = bitmap?.height?.toFloat() ?: 0F
        )

    override fun DrawScope.onDraw() {
        // The smaller ratio keeps the whole image inside the bounds: a 400x200 bitmap in a 200x200
        // area gives scale 0.5 and is drawn at 200x100.
        bitmap?.let {
            val imageBitmap = it.asImageBitmap()

            // 计算缩放比例
            val scale = minOf(
                size.width / it.width,
                size.height / it.height
            )

            // 计算居中位置
            val dx = (size.width - it.width * scale) / 2
            // Leftover space is split evenly, so in that example dy = (200 - 100) / 2 = 50 and dx
            // = 0.
            val dy = (size.height - it.height * scale) / 2

            // Offset and size are truncated to whole pixels.
            drawImage(
                image = imageBitmap,
                dstOffset = IntOffset(dx.toInt(), dy.toInt()),
                dstSize = IntSize((it.width * scale).toInt(), (it.height * scale).toInt())
            )
        }
    }

    private fun loadTiffAsBitmap(filePath: String): Bitmap? {
        return ImageConvertUtils.tifToBitmap(filePath)
    }
}
