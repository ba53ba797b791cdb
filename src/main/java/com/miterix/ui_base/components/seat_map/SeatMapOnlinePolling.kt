/*
 * Refreshes online session data for as long as the given scope is active, running each query on
 * the IO dispatcher and writing the result into Compose state.
 */
package com.miterix.ui_base.components.seat_map

import androidx.compose.runtime.MutableState

import com.miterix.domain.billing.model.query.OnlineSessionInfo

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

internal suspend fun seatMapOnlinePolling(
    scope: CoroutineScope,
    onlinePollingIntervalMs: Long,
    onlineData: MutableState<List<OnlineSessionInfo>>
) {
    while (scope.isActive) {
        // The wait comes before the query, so with a 5000 ms interval the first update lands about
        // 5 s after start.
        delay(onlinePollingIntervalMs)
        val data = withContext(Dispatchers.IO) { seatMapOnlineQuery4() }
        setOnlineData(onlineData, data)
    }
}

private fun setOnlineData(onlineData: MutableState<List<OnlineSessionInfo>>, data: List<OnlineSessionInfo>) {
    onlineData.value = data
}
