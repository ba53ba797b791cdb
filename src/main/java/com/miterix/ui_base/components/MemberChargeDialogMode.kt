/*
 * Selects which title and buttons the charge dialog state exposes.
 */
package com.miterix.ui_base.components

enum class MemberChargeDialogMode {
    NEED_CHARGE,
    SUCCESS_AND_CHARGE,
}
