/*
 * Forwards every real-name session change from subclass screens to the shared
 * RealNameSessionStore, so session data lives in that store rather than in this view model. On top
 * of that it adds three pieces of its own: mapping a numeric certificate type, uploading card-less
 * payment results and screen counts, and checking an ID's age and expiry against the machine
 * configuration. Reads always go through sessionStore.current, so each call sees the store's
 * latest snapshot rather than a copy held here.
 */
package com.miterix.ui_base.cwdr

import androidx.lifecycle.viewModelScope
import com.blankj.utilcode.util.TimeUtils
import com.valvora.alogx.ALog
import com.valvora.sikcore.thread.ThreadUtils
import com.miterix.domain.audit.realname.utils.isAdult
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberInfo
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.cwdr.model.req.CwdrNoCardResultReq
import com.miterix.domain.entity.MainDataModel
import com.miterix.feature.common.BaseUiEvent
import com.miterix.feature.common.BaseUiState
import com.miterix.feature.realname.session.OnlineCertInfo
import com.miterix.feature.realname.session.PendingOpenCardChargeContinuation
import com.miterix.feature.realname.session.RealNameSceneType
import com.miterix.feature.realname.session.RealNameSessionState
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserIntent
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.service.CwdrRecordService
import com.miterix.ui_base.mvi.BaseViewModel
import com.miterix.ui_base.utils.encrypt.logEncrypt
import com.miterix.ui_base.utils.log.LogUtils
import java.text.SimpleDateFormat
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 实名会话相关 ViewModel 基类，数据保存在 [RealNameSessionStore] 中
 */
abstract class CwdrBaseViewModel<S : BaseUiState, E : BaseUiEvent>(
    protected val cwdrRecordService: CwdrRecordService,
    initialState: S,
    val sessionStore: RealNameSessionStore,
) : BaseViewModel<S, E>(initialState) {

    fun userInfo(): RealNameSessionState = sessionStore.current

    fun withSceneType(
        sceneType: RealNameSceneType,
        onlineCertExtra: OnlineCertInfo? = null,
    ) {
        sessionStore.withSceneType(sceneType, onlineCertExtra)
    }

    /**
     * 设置身份证信息
     */
    fun setIdCardInfo(
        idCardPlain: String,
        namePlain: String,
        nation: String? = null,
        idPhotoBase64: String?,
        livePhotoBase64: String?,
    ) {
        sessionStore.setIdCardInfo(
            idCardPlain,
            namePlain,
            nation,
            idPhotoBase64,
            livePhotoBase64
        )
    }

    /**
     * 设置激活信息
     */
    fun setActivateInfo(activateInfo: ActivateSessionInfo) {
        sessionStore.setActivateInfo(activateInfo)
    }

    fun setOnlineInfo(onlineSessionInfo: OnlineSessionInfo) {
        sessionStore.setOnlineInfo(onlineSessionInfo)
    }

    /**
     * 设置是否已向柜台推送开卡信息
     */
    fun hasPostOpenCardInfoToBar(hasPostOpenCardInfoToBar: Boolean) {
        sessionStore.hasPostOpenCardInfoToBar(hasPostOpenCardInfoToBar)
    }

    /**
     * 识别到新身份证时重置会话
     */
    fun resetForNewIdCard() {
        sessionStore.resetForNewIdCard()
    }

    /**
     * 清空所有会员信息
     */
    fun clearAll() {
        sessionStore.clearAll()
    }

    fun updateIdPhoto(idPhotoBase64: String?) {
        sessionStore.updateIdPhoto(idPhotoBase64)
    }

    fun updateLivePhoto(livePhotoBase64: String?) {
        sessionStore.updateLivePhoto(livePhotoBase64)
    }

    fun updateCertType(idType: Int) {
        // Converts the raw code with getIdType before storing, so the store receives an IdType and
        // never a bare Int.
        sessionStore.updateCertType(idType.getIdType())
    }

    fun setMemberInfo(memberInfo: MemberInfo?) {
        sessionStore.setMemberInfo(memberInfo)
    }

    fun pushUserIntent(intent: UserIntent) {
        sessionStore.pushUserIntent(intent)
    }

    fun popUserIntent() {
        sessionStore.popUserIntent()
    }

    fun pushUserSubIntent(intent: UserSubIntent) {
        sessionStore.pushUserSubIntent(intent)
    }

    fun popUserSubIntent() {
        sessionStore.popUserSubIntent()
    }

    fun clearUserIntent() {
        sessionStore.clearUserIntent()
    }

    fun setFixedData(fixedId: String?, fixedFee: Double = 0.0, areaDesc: String? = null) {
        sessionStore.setFixedData(fixedId, fixedFee, areaDesc)
    }

    fun setDepositFee(depositFee: Double?) {
        sessionStore.setDepositFee(depositFee)
    }

    fun updatePendingOpenCardCharge(
        returnRoute: String?,
        continuation: PendingOpenCardChargeContinuation? = null,
    ) {
        sessionStore.updatePendingOpenCardCharge(returnRoute, continuation)
    }

    fun clearPendingOpenCardCharge() {
        sessionStore.clearPendingOpenCardCharge()
    }

    // 先按证件代码查找，找不到时再按固定代码映射，默认身份证
    private fun Int.getIdType(): IdType {
        // If fromCode(335) returns null, 335 falls through to DRIVING_LICENSE. An unknown code
        // such as 999 also yields ID_CARD, so this never returns null.
        return IdType.fromCode(this) ?: when (this) {
            111 -> IdType.ID_CARD
            335 -> IdType.DRIVING_LICENSE
            414 -> IdType.PASSPORT
            513 -> IdType.HONGKONG_MACAO_TAIWAN_RESIDENT
            else -> IdType.ID_CARD
        }
    }

    /**
     * 更新手机号
     */
    fun updatePhone(phone: String) {
        sessionStore.updatePhone(phone)
    }

    /**
     * 更新密码
     */
    fun updatePassword(password: String) {
        sessionStore.updatePassword(password)
    }

    /**
     * 更新无证支付二维码
     */
    fun updateNoCertPayQrCode(qrCode: String) {
        sessionStore.updateNoCertPayQrCode(qrCode)
    }

    /**
     * 上传无证支付结果
     */
    fun uploadNoCertPayResult(isSuccess: String, msg: String) {
        // Runs in viewModelScope on the IO dispatcher, so the upload is cancelled when the view
        // model is cleared. The Boolean from the inner call is discarded, and the empty-ID case
        // only logs.
        viewModelScope.launch(Dispatchers.IO) {
            val idCardPlainIn = sessionStore.current.idCardPlain
            if (idCardPlainIn.isNullOrEmpty()) {
                ALog.i("身份证为空")
            } else {
                ALog.i("上传无证记录=========>${isSuccess},${msg}")
                uploadNoCertPayResultInner(isSuccess, msg)
            }
        }
    }

    /**
     * Re-checks the ID itself because subclasses may call it directly from their own coroutines.
     * False means nothing was sent; true means only that the service call returned, since its
     * result is not inspected.
     */
    protected suspend fun uploadNoCertPayResultInner(isSuccess: String, msg: String): Boolean {
        val idCardPlainIn = sessionStore.current.idCardPlain
        if (idCardPlainIn.isNullOrEmpty()) {
            return false
        }
        val cwdrNoCardResultReq = CwdrNoCardResultReq()
        // A missing name or live photo is sent as an empty string rather than null. The ID cannot
        // be empty here because of the guard above.
        cwdrNoCardResultReq.idd = sessionStore.current.idCardPlain ?: ""
        cwdrNoCardResultReq.name = sessionStore.current.namePlain ?: ""
        cwdrNoCardResultReq.livePhoto = sessionStore.current.livePhotoBase64 ?: ""
        cwdrNoCardResultReq.isSuccess = isSuccess
        cwdrNoCardResultReq.msg = msg
        // The timestamp is taken when the request is built, just before sending.
        cwdrNoCardResultReq.time = TimeUtils.getNowString()
        cwdrRecordService.uploadNoCertPayResult(cwdrNoCardResultReq)
        return true
    }

    /**
     * 上传屏幕使用次数
     */
    fun uploadScreenTimes(screenType: String) {
        // Fire-and-forget on ThreadUtils' IO pool, so unlike uploadNoCertPayResult it is not
        // launched in viewModelScope and is not cancelled with it.
        ThreadUtils.runOnIO {
            cwdrRecordService.uploadScreenTimes(screenType)
        }
    }

    /**
     * 检查 身份证日期是否合规
     */
    fun checkIdCard(id: String, validityTime: String): String {
        // The minor check runs only when canJuveniles is "-1". Characters 6 to 13 of an 18-digit
        // resident ID hold the birth date, so "110105201001011234" yields "20100101". The ID must
        // have at least 14 characters, and a non-date there makes parse throw. This check runs
        // first, so a minor's message wins over an expiry one.
        if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.canJuveniles) {
            val simpleDateFormat = SimpleDateFormat("yyyyMMdd")
            val yyyyMMdd = simpleDateFormat.parse(id.substring(6, 14))
            if (!yyyyMMdd.isAdult()) {
                LogUtils.d(
                    "身份证未成年弹窗",
                    "身份信息:${id.logEncrypt()},生日:${id.substring(6, 14)}"
                )
                return "当前身份证用户未成年,请校对时间和身份证"
            }
        }
        // The expiry check runs only when canPastCarded is "-1", independently of the age setting.
        if ("-1" == MainDataModel.mainData.machineConfModel?.accountSafeSet?.canPastCarded) {
            LogUtils.d("身份证使用期限", validityTime)
            // A long-term card has no end date, so it passes without parsing.
            if (validityTime.contains("长期")) {
                return ""
            }
            val simpleDateFormat = SimpleDateFormat("yyyy.MM.dd")
            // Expects "start-end" with dotted dates, so "2015.03.01 - 2025.03.01" gives
            // "2025.03.01". The parsed end date is midnight at the start of that day in the
            // default time zone. Because of ">= 0", the card counts as expired from that moment
            // on, including the whole end day.
            val parse = simpleDateFormat.parse(validityTime.split("-")[1].replace(" ", ""))
            if (System.currentTimeMillis() - parse.time >= 0) {
                LogUtils.d(
                    "身份证过期",
                    "身份信息:${id.logEncrypt()}"
                )
                return "当前身份证已过期"
            }
        }
        // An empty string means every enabled check passed; any non-empty return is the message to
        // show.
        return ""
    }
}
