/*
 * Defines the one-off event that carries store activity HTML, which may be null, to the screen.
 */
package com.miterix.feature.store.activity

import com.miterix.feature.common.BaseUiEvent

sealed class StoreActivityUiEvent : BaseUiEvent() {
    data class StoreActivityWebData(val html: String?) : StoreActivityUiEvent()
}
