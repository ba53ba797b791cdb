/*
 * Performs one redraw from the latest online data. The redraw callback increments renderTick, so
 * readers of that state see a new value.
 */
package com.miterix.ui_base.components.seat_map

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.State

import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.ui_base.components.seat_map.render.SeatMapRenderer

internal suspend fun seatMapRedrawOnce(
    renderer: SeatMapRenderer,
    latestOnlineData: State<List<OnlineSessionInfo>>,
    renderTick: MutableIntState
) {
    redrawBuffer(renderer, latestOnlineData) { renderTick.intValue++ }
}
