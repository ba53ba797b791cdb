/*
 * Empty UI state type for the OCR-cert screen, adding nothing to BaseUiState.
 */
package com.miterix.feature.ocrcert

import com.miterix.feature.common.BaseUiState

class OcrCertUiState: BaseUiState() {
}
