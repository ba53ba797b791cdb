/*
 * Empty event type for the main screen, adding nothing to BaseUiEvent.
 */
package com.miterix.feature.main

import com.miterix.feature.common.BaseUiEvent

class MainUiEvent : BaseUiEvent()
