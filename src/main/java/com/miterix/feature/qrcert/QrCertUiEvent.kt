/*
 * Empty UI event type for the QR-cert screen, with no members of its own.
 */
package com.miterix.feature.qrcert

import com.miterix.feature.common.BaseUiEvent

class QrCertUiEvent: BaseUiEvent() {

}
