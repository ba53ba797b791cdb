/*
 * Screen state for store activity; it adds no fields beyond BaseUiState.
 */
package com.miterix.feature.store.activity

import com.miterix.feature.common.BaseUiState

class StoreActivityUiState : BaseUiState()
