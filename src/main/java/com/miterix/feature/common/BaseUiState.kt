package com.miterix.feature.common

import com.miterix.ui_base.mvi.UiState

/**
 * @className : BaseUiState
 */
abstract class BaseUiState:UiState
