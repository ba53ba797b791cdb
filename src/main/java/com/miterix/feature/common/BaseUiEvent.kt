package com.miterix.feature.common

import com.miterix.ui_base.mvi.UiEvent

/**
 * @className : BaseUiEvent
 */
abstract class BaseUiEvent: UiEvent
