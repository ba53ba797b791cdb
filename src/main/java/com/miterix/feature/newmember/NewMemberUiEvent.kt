/*
 * Empty UI event type for the new-member screen, adding nothing to BaseUiEvent.
 */
package com.miterix.feature.newmember

import com.miterix.feature.common.BaseUiEvent

class NewMemberUiEvent: BaseUiEvent() {

}
