/*
 * Sealed event family for the OCR-cert screen, whose one case carries a nullable message.
 */
package com.miterix.feature.ocrcert

import com.miterix.feature.common.BaseUiEvent

sealed class OcrCertUiEvent: BaseUiEvent() {
    /**
     * 护照读取器未初始化
     */
    data class PassportReaderNotInit(
        val msg: String?
    ): OcrCertUiEvent()
}
