/*
 * Empty UI state type for the new-member screen, adding nothing to BaseUiState.
 */
package com.miterix.feature.newmember

import com.miterix.feature.common.BaseUiState

class NewMemberUiState: BaseUiState() {

}
