/*
 * Records OPEN_CARD before the navigation event, so intent checks made afterwards can see it.
 */
package com.miterix.mvi.member

import com.miterix.feature.realname.session.UserIntent

/**
 * 记录开卡意图并跳转开卡充值页
 */
internal fun MemberViewModel.openCardIntent() {
    pushUserIntent(UserIntent.OPEN_CARD)
    trySendEvent(MemberUiEvent.ToOpenCardChargePage)
}
