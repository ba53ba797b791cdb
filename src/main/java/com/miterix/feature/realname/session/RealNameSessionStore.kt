package com.miterix.feature.realname.session

import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp

/**
 * 实名会话存储：保存当前用户的 [RealNameSessionState]（身份、照片、会员、意图栈、场景类型、支付标记……）。
 *
 * 每次更新都以 copy 生成新的 [current]；意图栈为同一个 Stack 对象，压栈/出栈直接作用于它。
 */
interface RealNameSessionStore {
    /** 当前会话状态 */
    val current: RealNameSessionState

    /** 设置实名场景类型，并同步派生字段（见 [RealNameSessionState.withSceneType]） */
    fun withSceneType(sceneType: RealNameSceneType, onlineCertExtra: OnlineCertInfo? = null)

    /** 设置身份证信息 */
    fun setIdCardInfo(
        idCardPlain: String,
        namePlain: String,
        nation: String?,
        idPhotoBase64: String?,
        livePhotoBase64: String?
    )

    /** 更新身份证其余信息：性别、生日、地址、签发机关、有效期 */
    fun updateIdCardExtras(sex: String, birth: String, address: String, apartment: String, term: String)

    fun updateIdPhoto(idPhotoBase64: String?)

    fun updateLivePhoto(livePhotoBase64: String?)

    fun updateCertType(certType: IdType)

    fun updatePhone(phone: String?)

    fun updatePassword(password: String)

    fun setMemberInfo(memberInfo: MemberInfo?)

    fun setActivateInfo(activateInfo: ActivateSessionInfo?)

    fun setOnlineInfo(onlineInfo: OnlineSessionInfo?)

    /** 设置包时段数据：包时段 ID、费用、区域 */
    fun setFixedData(fixedId: String?, fixedFee: Double, areaDesc: String?)

    fun setDepositFee(depositFee: Double?)

    /** 是否已向柜台推送开卡信息 */
    fun hasPostOpenCardInfoToBar(hasPostOpenCardInfoToBar: Boolean)

    /** 本次开卡是否已支付 */
    fun updateOpenCardSessionPaid(openCardSessionPaid: Boolean)

    /** 是否需要绑定手机，及绑定手机码 */
    fun updateNeedBindPhone(needBindPhone: Boolean, bindPhoneCode: Int?)

    fun updateBindPhoneCode(bindPhoneCode: Int?)

    fun updateBindPhoneCancelCardRsp(bindPhoneCancelCardRsp: CwdrCancelCardRsp?)

    fun updateNoCertPayQrCode(noCertPayQrCode: String)

    /** 开卡 charge 完成后要返回的路由及后续步骤 */
    fun updatePendingOpenCardCharge(returnRoute: String?, continuation: PendingOpenCardChargeContinuation?)

    fun clearPendingOpenCardCharge()

    fun pushUserIntent(intent: UserIntent)

    /** 栈为空时不做任何事 */
    fun popUserIntent()

    fun pushUserSubIntent(intent: UserSubIntent)

    /** 栈为空时不做任何事 */
    fun popUserSubIntent()

    /** 清空意图栈和子意图栈 */
    fun clearUserIntent()

    /** 识别到新身份证时重置会话：只保留意图栈 */
    fun resetForNewIdCard()

    /** 清空全部会话数据（含意图栈） */
    fun clearAll()
}
