/*
 * Sealed set of member UI events: navigation targets, success signals, a reset, and errors
 * carrying a message or an activation response.
 */
package com.miterix.mvi.member

import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.feature.common.BaseUiEvent

/**
 * Because the class is sealed, a when over these events can be exhaustive without an else branch.
 */
internal sealed class MemberUiEvent : BaseUiEvent() {
    object CheckAndCreateMember : MemberUiEvent()

    object BillSuccess : MemberUiEvent()

    /**
     * 通用错误弹窗
     */
    data class CommonError(val msg: String) : MemberUiEvent()

    /**
     * 创建会员成功
     */
    object CreateMemberSuccess : MemberUiEvent()

    /**
     * 去往首次创建会员
     */
    object CreateMemberNeedExtrasInfo : MemberUiEvent()

    object ToChargeSelectPackagePage : MemberUiEvent()

    object ToOpenCardChargePage : MemberUiEvent()

    object ToOpenCardWithTimeSelectPackagePage : MemberUiEvent()

    object HandleActivationSuccess : MemberUiEvent()

    object ToBindPhonePage : MemberUiEvent()

    object ResetHasPostOpenCardInfoToBar : MemberUiEvent()

    /**
     * Passes the whole activation response, not just a message, so the handler can read any field
     * of it.
     */
    data class HandleErrorResult(
        val result: ConfirmActivateRsp
    ) : MemberUiEvent()
}
