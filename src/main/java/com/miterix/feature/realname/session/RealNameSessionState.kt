/*
 * Holds everything gathered in one real-name session as an immutable data class: identity fields,
 * photos, member and session lookups, open-card fees and flags, and stacks of user intents.
 * Callers change it through copy(). The getters and functions below derive answers from these
 * fields alone.
 */
package com.miterix.feature.realname.session

import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import java.util.Stack

/**
 * copy() is shallow, so both Stack fields keep the same instances, and a push seen through one
 * copy shows in every copy.
 */
data class RealNameSessionState(
    val idCardPlain: String? = null,
    val namePlain: String? = null,
    val sex: String? = null,
    val birth: String? = null,
    val address: String? = null,
    val depart: String? = null,
    val useLife: String? = null,
    val nation: String? = null,
    val phone: String? = null,
    val idPhotoBase64: String? = null,
    val livePhotoBase64: String? = null,
    val certType: IdType? = IdType.ID_CARD,
    val memberInfo: MemberInfo? = null,
    val activateInfo: ActivateSessionInfo? = null,
    val onlineInfo: OnlineSessionInfo? = null,
    val fixedId: String? = null,
    val areaDesc: String? = null,
    val fixedFee: Double = 0.0,
    val depositFee: Double? = 0.0,
    val bindPhoneCode: Int? = null,
    val bindPhoneCancelCardRsp: CwdrCancelCardRsp? = null,
    val sceneType: RealNameSceneType? = null,
    val userIntent: Stack<UserIntent> = Stack(),
    val userSubIntent: Stack<UserSubIntent> = Stack(),
    val idInputSource: IdInputSource? = null,
    val openCardCertMode: OpenCardCertMode? = null,
    val onlineCertInfo: OnlineCertInfo? = null,
    val openCardSessionPaid: Boolean = false,
    val pendingOpenCardChargeReturnRoute: String? = null,
    val pendingOpenCardChargeContinuation: PendingOpenCardChargeContinuation? = null,
    val hasPostOpenCardInfoToBar: Boolean = false,
    val orderId: String? = null,
    val isDySubscribe: Boolean = false,
    val noCertPayQrCode: String? = null,
    val password: String? = null,
    val needBindPhone: Boolean? = false
) {
    // A null memberInfo or memberLevel gives false, and so does a level equal to 临时卡.
    val isMember: Boolean get() {
        return memberInfo?.memberLevel != null && memberInfo.memberLevel != "临时卡"
    }

    // True when either the ID number or the name is null or empty.
    fun inCompleteIdentityInfo(): Boolean {
        return idCardPlain.isNullOrEmpty() || namePlain.isNullOrEmpty()
    }

    // True when fixedId is non-empty.
    val isOpenCardWithTime: Boolean get() {
        return !fixedId.isNullOrEmpty()
    }

    // True when a live photo is present.
    val isVerifyFace: Boolean get() {
        return !this.livePhotoBase64.isNullOrEmpty()
    }

    // True only when neither an activate session nor an online session is recorded.
    fun canActive(): Boolean {
        return activateInfo == null && onlineInfo == null
    }

    val isOnline: Boolean get() {
        return onlineInfo != null
    }
}
