/*
 * Empty UI event type, used as UpdateMemberViewModel's event type argument.
 */
package com.miterix.feature.update.member

import com.miterix.feature.common.BaseUiEvent

internal class UpdateMemberUiEvent  : BaseUiEvent() {
}
