/*
 * Compose cleanup for the seat map. When the owning DisposableEffect leaves composition or its
 * keys change, dispose first unhooks the renderer's seat-icon callback, then clears both image
 * loaders, and releases the renderer last.
 */
package com.miterix.ui_base.components.seat_map

import androidx.compose.runtime.DisposableEffectResult

import com.miterix.ui_base.components.seat_map.image.BackgroundLoader
import com.miterix.ui_base.components.seat_map.image.SeatIconLoader
import com.miterix.ui_base.components.seat_map.render.SeatMapRenderer

class SeatMapDisposeEffect(
    private val renderer: SeatMapRenderer,
    private val backgroundLoader: BackgroundLoader,
    private val seatIconLoader: SeatIconLoader
) : DisposableEffectResult {
    override fun dispose() {
        renderer.onSeatIconReady = null
        backgroundLoader.clear()
        seatIconLoader.clear()
        renderer.release()
    }
}
