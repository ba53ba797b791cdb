/*
 * Screen events for the fee flow; the only one is an error carrying its message text.
 */
package com.miterix.mvi.query_fee_flow

import com.miterix.feature.common.BaseUiEvent

sealed class QueryFeeFlowUiEvent: BaseUiEvent() {


    data class CommonError(
        val msg: String
    ): QueryFeeFlowUiEvent()

}
