/*
 * Reacts to a floor becoming ready. It bumps floorReadyTick so readers of that state see a new
 * value, fits the view to the content for the current viewport when possible, and then redraws
 * from the latest online data.
 */
package com.miterix.ui_base.components.seat_map

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.unit.IntSize

import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.ui_base.components.seat_map.render.SeatMapRenderer

internal suspend fun seatMapFloorReadyRedraw(
    floorReadyTick: MutableIntState,
    renderer: SeatMapRenderer,
    transformState: SeatMapTransformState,
    viewportSize: MutableState<IntSize>,
    latestOnlineData: State<List<OnlineSessionInfo>>,
    renderTick: MutableIntState
) {
    // The tick only ever goes up by one here, for example from 3 to 4, so each ready floor yields
    // a distinct value.
    setFloorReadyTick(floorReadyTick, readFloorReadyTick(floorReadyTick) + 1)
    fitToContentIfPossible(renderer, transformState, viewportSize)
    // The callback passed to redrawBuffer increments renderTick.
    redrawBuffer(renderer, latestOnlineData) { renderTick.intValue++ }
}

private fun readFloorReadyTick(floorReadyTick: MutableIntState): Int = floorReadyTick.intValue

private fun setFloorReadyTick(floorReadyTick: MutableIntState, value: Int) {
    floorReadyTick.intValue = value
}
