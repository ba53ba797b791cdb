/*
 * Immutable dialog state in which the title and the visibility of each button derive only from
 * mode, so changing mode alone changes what the dialog shows.
 */
package com.miterix.ui_base.components

import androidx.compose.runtime.Stable
import com.miterix.ui_base.R

@Stable
data class MemberChargeDialogUiState(
    val visible: Boolean = false,
    val mode: MemberChargeDialogMode = MemberChargeDialogMode.NEED_CHARGE,
    val imageRes: Int = R.drawable.temp_card_charge,
) {
    val title: String
        get() = when (mode) {
            MemberChargeDialogMode.NEED_CHARGE -> "开通会员需要充值"
            MemberChargeDialogMode.SUCCESS_AND_CHARGE -> "开通会员成功,是否充值"
        }
    /**
     * In NEED_CHARGE mode only the close button shows; in SUCCESS_AND_CHARGE mode both open-card
     * buttons show instead.
     */
    val showCloseButton: Boolean get() = mode == MemberChargeDialogMode.NEED_CHARGE
    val showOpenCardButton: Boolean get() = mode == MemberChargeDialogMode.SUCCESS_AND_CHARGE
    val showOpenCardWithTimeButton: Boolean get() = mode == MemberChargeDialogMode.SUCCESS_AND_CHARGE
}
