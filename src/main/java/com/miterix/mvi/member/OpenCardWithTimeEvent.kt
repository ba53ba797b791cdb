/*
 * Sends the same package-page event as openCardWithTimeAfterBind, without any phone check.
 */
package com.miterix.mvi.member

// 跳转到按时长开卡的套餐选择页
internal fun MemberViewModel.openCardWithTimeEvent() {
    trySendEvent(MemberUiEvent.ToOpenCardWithTimeSelectPackagePage)
}
