/*
 * Sends ToOpenCardWithTimeSelectPackagePage; openCardWithTimeChecked uses it as its
 * checkNeedBindPhone block.
 */
package com.miterix.mvi.member

// 手机号检查之后跳转到按时长开卡的套餐选择页
internal fun MemberViewModel.openCardWithTimeAfterBind() {
    trySendEvent(MemberUiEvent.ToOpenCardWithTimeSelectPackagePage)
}
