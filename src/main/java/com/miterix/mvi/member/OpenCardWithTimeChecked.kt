/*
 * Passes openCardWithTimeAfterBind as the block given to checkNeedBindPhone.
 */
package com.miterix.mvi.member

// 按时长开卡前检查是否需要绑定手机号
internal suspend fun MemberViewModel.openCardWithTimeChecked() {
    checkNeedBindPhone {
        openCardWithTimeAfterBind()
    }
}
