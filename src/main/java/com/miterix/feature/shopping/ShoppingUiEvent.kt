/*
 * Declares the shopping screen's event type, adding nothing beyond BaseUiEvent.
 */
package com.miterix.feature.shopping

import com.miterix.feature.common.BaseUiEvent

class ShoppingUiEvent : BaseUiEvent()
