/*
 * Event type for the transfer consumption member screen, with no fields or subtypes of its own.
 */
package com.miterix.feature.transfer.consumption.member

import com.miterix.feature.common.BaseUiEvent

class TransferConsumptionMemberUiEvent : BaseUiEvent() {
}
