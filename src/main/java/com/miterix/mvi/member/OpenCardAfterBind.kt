/*
 * Forwards to processCardActivation; openCardChecked invokes it inside its checkNeedBindPhone
 * block.
 */
package com.miterix.mvi.member

// 手机号检查之后处理开卡
internal suspend fun MemberViewModel.openCardAfterBind() {
    processCardActivation()
}
