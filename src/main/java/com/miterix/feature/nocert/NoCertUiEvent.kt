/*
 * Empty UI event type for the no-cert screen, with no members of its own.
 */
package com.miterix.feature.nocert

import com.miterix.feature.common.BaseUiEvent

class NoCertUiEvent: BaseUiEvent() {

}
