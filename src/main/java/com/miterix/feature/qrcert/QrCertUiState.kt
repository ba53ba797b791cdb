/*
 * Empty UI state type for the QR-cert screen, adding nothing to BaseUiState.
 */
package com.miterix.feature.qrcert

import com.miterix.feature.common.BaseUiState

class QrCertUiState: BaseUiState() {
}
