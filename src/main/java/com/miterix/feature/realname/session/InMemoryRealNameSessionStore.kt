package com.miterix.feature.realname.session

import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp

/**
 * 内存实现：会话只在进程存活期间保存。读写可来自主线程和 IO 协程，更新在锁内完成。
 */
class InMemoryRealNameSessionStore : RealNameSessionStore {

    @Volatile
    override var current: RealNameSessionState = RealNameSessionState()
        private set

    private fun update(block: (RealNameSessionState) -> RealNameSessionState) {
        synchronized(this) {
            current = block(current)
        }
    }

    override fun withSceneType(sceneType: RealNameSceneType, onlineCertExtra: OnlineCertInfo?) =
        update { it.withSceneType(sceneType, onlineCertExtra) }

    override fun setIdCardInfo(
        idCardPlain: String,
        namePlain: String,
        nation: String?,
        idPhotoBase64: String?,
        livePhotoBase64: String?
    ) = update {
        it.copy(
            idCardPlain = idCardPlain,
            namePlain = namePlain,
            nation = nation,
            idPhotoBase64 = idPhotoBase64,
            livePhotoBase64 = livePhotoBase64
        )
    }

    override fun updateIdCardExtras(
        sex: String,
        birth: String,
        address: String,
        apartment: String,
        term: String
    ) = update { it.copy(sex = sex, birth = birth, address = address, depart = apartment, useLife = term) }

    override fun updateIdPhoto(idPhotoBase64: String?) = update { it.copy(idPhotoBase64 = idPhotoBase64) }

    override fun updateLivePhoto(livePhotoBase64: String?) = update { it.copy(livePhotoBase64 = livePhotoBase64) }

    override fun updateCertType(certType: IdType) = update { it.copy(certType = certType) }

    override fun updatePhone(phone: String?) = update { it.copy(phone = phone) }

    override fun updatePassword(password: String) = update { it.copy(password = password) }

    override fun setMemberInfo(memberInfo: MemberInfo?) = update { it.copy(memberInfo = memberInfo) }

    override fun setActivateInfo(activateInfo: ActivateSessionInfo?) = update { it.copy(activateInfo = activateInfo) }

    override fun setOnlineInfo(onlineInfo: OnlineSessionInfo?) = update { it.copy(onlineInfo = onlineInfo) }

    override fun setFixedData(fixedId: String?, fixedFee: Double, areaDesc: String?) =
        update { it.copy(fixedId = fixedId, fixedFee = fixedFee, areaDesc = areaDesc) }

    override fun setDepositFee(depositFee: Double?) = update { it.copy(depositFee = depositFee) }

    override fun hasPostOpenCardInfoToBar(hasPostOpenCardInfoToBar: Boolean) =
        update { it.copy(hasPostOpenCardInfoToBar = hasPostOpenCardInfoToBar) }

    override fun updateOpenCardSessionPaid(openCardSessionPaid: Boolean) =
        update { it.copy(openCardSessionPaid = openCardSessionPaid) }

    override fun updateNeedBindPhone(needBindPhone: Boolean, bindPhoneCode: Int?) =
        update { it.copy(needBindPhone = needBindPhone, bindPhoneCode = bindPhoneCode) }

    override fun updateBindPhoneCode(bindPhoneCode: Int?) = update { it.copy(bindPhoneCode = bindPhoneCode) }

    override fun updateBindPhoneCancelCardRsp(bindPhoneCancelCardRsp: CwdrCancelCardRsp?) =
        update { it.copy(bindPhoneCancelCardRsp = bindPhoneCancelCardRsp) }

    override fun updateNoCertPayQrCode(noCertPayQrCode: String) =
        update { it.copy(noCertPayQrCode = noCertPayQrCode) }

    override fun updatePendingOpenCardCharge(
        returnRoute: String?,
        continuation: PendingOpenCardChargeContinuation?
    ) = update {
        it.copy(
            pendingOpenCardChargeReturnRoute = returnRoute,
            pendingOpenCardChargeContinuation = continuation
        )
    }

    override fun clearPendingOpenCardCharge() = updatePendingOpenCardCharge(null, null)

    override fun pushUserIntent(intent: UserIntent) {
        synchronized(this) { current.userIntent.push(intent) }
    }

    override fun popUserIntent() {
        synchronized(this) { current.userIntent.run { if (isNotEmpty()) pop() } }
    }

    override fun pushUserSubIntent(intent: UserSubIntent) {
        synchronized(this) { current.userSubIntent.push(intent) }
    }

    override fun popUserSubIntent() {
        synchronized(this) { current.userSubIntent.run { if (isNotEmpty()) pop() } }
    }

    override fun clearUserIntent() {
        synchronized(this) {
            current.userIntent.clear()
            current.userSubIntent.clear()
        }
    }

    override fun resetForNewIdCard() = update {
        RealNameSessionState(userIntent = it.userIntent, userSubIntent = it.userSubIntent)
    }

    override fun clearAll() = update { RealNameSessionState() }
}
