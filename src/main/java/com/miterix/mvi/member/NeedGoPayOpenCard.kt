/*
 * Pushes the OPEN_CARD intent, then sends the charge-page navigation event.
 */
package com.miterix.mvi.member

import com.miterix.feature.realname.session.UserIntent

internal fun MemberViewModel.needGoPayOpenCard() {
    pushUserIntent(UserIntent.OPEN_CARD)
    trySendEvent(MemberUiEvent.ToOpenCardChargePage)
}
