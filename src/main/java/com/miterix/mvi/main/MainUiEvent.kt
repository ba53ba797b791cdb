/*
 * Main-screen events: a baud rate to check and a boolean status to set.
 */
package com.miterix.mvi.main

import com.miterix.feature.common.BaseUiEvent

sealed class MainUiEvent : BaseUiEvent() {
    data class CheckScanBaudRate(val baudRate: Int) : MainUiEvent()
    data class SetHZCitizenStatus(val status: Boolean) : MainUiEvent()
}
