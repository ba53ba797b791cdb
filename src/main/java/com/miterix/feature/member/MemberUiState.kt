/*
 * Empty state type for the member screen, adding nothing to BaseUiState.
 */
package com.miterix.feature.member

import com.miterix.feature.common.BaseUiState

class MemberUiState : BaseUiState()
