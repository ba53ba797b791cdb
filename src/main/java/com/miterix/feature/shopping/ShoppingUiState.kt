/*
 * Declares the shopping screen's state type, adding nothing beyond BaseUiState.
 */
package com.miterix.feature.shopping

import com.miterix.feature.common.BaseUiState

class ShoppingUiState : BaseUiState()
