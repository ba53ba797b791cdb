/*
 * Calls processCardActivation directly, with no checkNeedBindPhone step, unlike openCardChecked.
 */
package com.miterix.mvi.member

// 处理开卡
internal suspend fun MemberViewModel.openCardProcess() {
    processCardActivation()
}
