/*
 * State type for the transfer consumption member screen, adding no fields beyond BaseUiState.
 */
package com.miterix.feature.transfer.consumption.member

import com.miterix.feature.common.BaseUiState

class TransferConsumptionMemberUiState : BaseUiState() {
}
