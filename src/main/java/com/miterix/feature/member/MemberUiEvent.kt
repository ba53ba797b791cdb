/*
 * Sealed member-screen event hierarchy whose only subtype carries an Alipay face-check result.
 */
package com.miterix.feature.member

import com.miterix.feature.common.BaseUiEvent

sealed class MemberUiEvent : BaseUiEvent() {

    data class AlipayFaceResultEvent(
        val success: Boolean = true,
        val msg: String = "",
        val livePhoto: String = "",
    ) : MemberUiEvent()
}
