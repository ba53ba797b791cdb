/*
 * Events for the card type selection screen; the class is sealed with no subtypes, so no event can
 * be created.
 */
package com.miterix.mvi.select_card_type

import com.miterix.feature.common.BaseUiEvent

sealed class SelectCardTypeUiEvent: BaseUiEvent() {

}
