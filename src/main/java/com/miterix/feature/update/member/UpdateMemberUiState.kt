/*
 * Empty UI state type, whose instance seeds UpdateMemberViewModel's initial state.
 */
package com.miterix.feature.update.member

import com.miterix.feature.common.BaseUiState

internal class UpdateMemberUiState : BaseUiState() {
}
