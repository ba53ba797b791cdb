/*
 * State type for the bill feature, with nothing beyond BaseUiState.
 */
package com.miterix.feature.bill

import com.miterix.feature.common.BaseUiState

class BillUiState : BaseUiState()
