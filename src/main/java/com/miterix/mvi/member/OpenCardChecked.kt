/*
 * Passes openCardAfterBind, and thus processCardActivation, as the checkNeedBindPhone block.
 */
package com.miterix.mvi.member

// 开卡前检查是否需要绑定手机号
internal suspend fun MemberViewModel.openCardChecked() {
    checkNeedBindPhone {
        openCardAfterBind()
    }
}
