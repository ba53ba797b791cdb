/*
 * A file-private closed set of panel states: banner, web, loading, or a seat map carrying its data
 * list.
 */
package com.miterix.ui_base.components

import com.miterix.domain.cwdr.model.rsp.CwdrSeatMapDataBody

private sealed interface HomeBottomPanelState {
    data object Banner: HomeBottomPanelState
    data class SeatMap(val data: List<CwdrSeatMapDataBody>): HomeBottomPanelState
    data object Web: HomeBottomPanelState
    data object Loading : HomeBottomPanelState
}
