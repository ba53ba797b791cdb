/*
 * Immutable screen state holding an optional NoCertSession that defaults to null.
 */
package com.miterix.feature.nocert

import com.miterix.domain.audit.realname.nocert.NoCertSession
import com.miterix.feature.common.BaseUiState

data class NoCertUiState(
    val noCertSession: NoCertSession? = null
): BaseUiState() {

}
