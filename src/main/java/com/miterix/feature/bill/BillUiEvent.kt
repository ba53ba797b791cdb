/*
 * Event type for the bill feature, with nothing beyond BaseUiEvent.
 */
package com.miterix.feature.bill

import com.miterix.feature.common.BaseUiEvent

class BillUiEvent : BaseUiEvent()
