/*
 * Empty state type for the main screen, inheriting everything from BaseUiState.
 */
package com.miterix.feature.main

import com.miterix.feature.common.BaseUiState

class MainUiState : BaseUiState()
