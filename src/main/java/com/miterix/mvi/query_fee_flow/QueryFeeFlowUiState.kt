/*
 * Fee flow screen state; the records stay an empty list until a query fills them.
 */
package com.miterix.mvi.query_fee_flow

import com.miterix.domain.entity.DownModel
import com.miterix.feature.common.BaseUiState

data class QueryFeeFlowUiState(
    val feeFlow: List<DownModel> = listOf()
): BaseUiState()
