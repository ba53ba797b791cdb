/*
 * Shared base for real-name screen view models, built on CwdrBaseViewModel and the
 * RealNameSessionStore it passes up. Vendor and intent lists let subclasses branch on the audit
 * vendor, which by default is read from GlobalRepository on every access. Device config comes from
 * the locally held TollSystemDevModel and is synced through ConfigService only when that model is
 * flagged empty. Recharge picks the temp-card or member endpoint from the session's member flag.
 * The photo helpers build a Base64 image, watermarked or not, and pass it to updateLivePhoto.
 */
package com.miterix.ui_base.realname

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.common.repository.GlobalRepository
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.TollSystemDevModel
import com.miterix.feature.common.BaseUiEvent
import com.miterix.feature.common.BaseUiState
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserIntent
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.shared.utils.ImageUtils
import com.miterix.ui_base.cwdr.CwdrBaseViewModel
import kotlinx.coroutines.Dispatchers

abstract class RealNameBaseViewModel<S : BaseUiState, E : BaseUiEvent>(
    val operationService: OperationService,
    val configService: ConfigService,
    cwdrRecordService: CwdrRecordService,
    initialState: S,
    sessionStore: RealNameSessionStore
) : CwdrBaseViewModel<S, E>(cwdrRecordService, initialState, sessionStore) {
    val thirdAuditVendor = listOf(AuditRealNameVendor.HUO_YAN)
    val onlySupportB2CVendor = listOf(AuditRealNameVendor.HUO_YAN, AuditRealNameVendor.REN_ZI_XING)
    val billNoFlowCheckVendor = listOf(AuditRealNameVendor.HUO_YAN, AuditRealNameVendor.REN_ZI_XING)
    val memberDataCheckNeedDelayVendor =
        listOf(AuditRealNameVendor.REN_ZI_XING, AuditRealNameVendor.HUO_YAN)
    val extraQueryUserPeriodSettingVendor =
        listOf(AuditRealNameVendor.REN_ZI_XING, AuditRealNameVendor.HUO_YAN)

    val thirdAuditUserIntent =
        listOf(UserIntent.OPEN_CARD, UserIntent.BILL)


    /**
     * Open so subclasses can fix a vendor; the default getter re-reads the repository each time,
     * so a vendor change shows up without recreating the view model.
     */
    open val currentVendor: AuditRealNameVendor get() {
        return GlobalRepository.auditRealNameRepository.vendor
    }

    /**
     * Being a getter, every read builds a new LiveData whose block runs on Dispatchers.IO once
     * observed, following the same steps as queryAuditRealNameConfig.
     */
    val auditRealNameConfig: LiveData<TollSystemDevModel>
        get() = liveData(Dispatchers.IO) {
            var tollSystemDevModel = TollSystemDevModel.getDevSync()
            // A null empty flag counts as not empty, so a sync happens only when the flag is
            // explicitly true.
            if (tollSystemDevModel.empty == true) {
                // A null sync result leaves the cached empty model in place instead of replacing
                // it.
                configService.syncDeviceConfig()?.let { tollSystemDevModel = it }
                // Bind-mobile mode is queried only for TIAN_BO with boundPhone equal to "0"; a
                // missing machine config or settings object makes the check false and skips it.
                if (currentVendor == AuditRealNameVendor.TIAN_BO && MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone == "0") {
                    configService.queryBindMobileMode(tollSystemDevModel)
                }
            }
            emit(tollSystemDevModel)
        }

    /**
     * Suspending counterpart of auditRealNameConfig that returns the model directly to coroutine
     * callers.
     */
    suspend fun queryAuditRealNameConfig(): TollSystemDevModel {
        var tollSystemDevModel = TollSystemDevModel.getDevSync()
        if (tollSystemDevModel.empty == true) {
            configService.syncDeviceConfig()?.let { tollSystemDevModel = it }
            if (currentVendor == AuditRealNameVendor.TIAN_BO && MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone == "0") {
                configService.queryBindMobileMode(tollSystemDevModel)
            }
        }
        return tollSystemDevModel
    }

    /**
     * 非会员走临时卡充值，会员走会员充值
     */
    protected suspend fun rechargeMoneyInner(
        amount: Double,
        reward: Double = 0.0,
        orderId: String,
        payFrom: String = "揽客",
        allowReward: Int = 0
    ): String? {
        // A null idCardPlain is sent as an empty card id on both paths.
        return if (!sessionStore.current.isMember) {
            // reward and allowReward are not part of the temp-card request, so they only take
            // effect for members.
            operationService.tempRecharge(
                TempCardAddDepositReq(
                    cardId = sessionStore.current.idCardPlain ?: "",
                    amount = amount,
                    orderId = orderId,
                    payFrom = payFrom,
                    memo = payFrom
                )
            )
        } else {
            // The same payFrom value fills both payFrom and memo, and allowReward is sent as
            // allowReward.
            operationService.memberRecharge(
                MemberRechargeReq(
                    cardId = sessionStore.current.idCardPlain ?: "",
                    orderId = orderId,
                    payFrom = payFrom,
                    memo = payFrom,
                    amount = amount,
                    reward = reward,
                    allowReward = allowReward
                )
            )
        }
    }



    /**
     * 更新身份证持久化信息
     * @param sex 性别
     * @param birth 生日
     * @param address 地址
     * @param apartment 签发机关
     * @param term 有效期
     */
    fun updateIdCardExtras(
        sex: String,
        birth: String,
        address: String,
        apartment: String,
        term: String
    ) {
        // The session store owns the ID card extras; this view model only forwards them.
        sessionStore.updateIdCardExtras(sex, birth, address, apartment, term)
    }

    fun updateOpenCardSessionPaid(openCardSessionPaid: Boolean) {
        sessionStore.updateOpenCardSessionPaid(openCardSessionPaid)
    }

    /**
     * Always encodes the fixed avatar file; with isWatermarkOn "0" and no cert mode or watermark
     * text, the watermark call gets an empty string.
     */
    fun updateLivePhotoWithDefaultAvatar() {
        val processedLivePhoto =
            if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWatermarkOn == "0") {
                val livePhoto =
                    ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
                val waterMark =
                    sessionStore.current.openCardCertMode?.watermarkText
                ImageUtils.addWatermarkToBase64(livePhoto, waterMark ?: "")
            } else {
                ImageUtils.encodeImageToBase64("/sdcard/selfOpenCard/avatar.png")
            }
        updateLivePhoto(processedLivePhoto)
    }

    protected open fun updateLivePhotoIfNeeded() {
        val faceRecognition = MainDataModel.mainData.machineConfModel?.accountSafeSet?.faceRecognition
        // With faceRecognition "-1" and no live photo yet, the ID photo is used as the live photo,
        // watermarked when isWatermarkOn is "0".
        if ("-1" == faceRecognition && userInfo().livePhotoBase64.isNullOrBlank()) {
            val livePhoto =
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWatermarkOn == "0") {
                    ImageUtils.addWatermarkToBase64(
                        userInfo().idPhotoBase64 ?: "",
                        userInfo().openCardCertMode?.watermarkText ?: ""
                    )
                } else {
                    userInfo().idPhotoBase64
                }
            updateLivePhoto(livePhoto)
        } else {
            // Also reached when faceRecognition is not "-1", even with a blank live photo; for
            // example with faceRecognition "1", a null live photo and isWatermarkOn "0", the
            // watermark is applied to an empty string.
            val livePhoto =
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isWatermarkOn == "0") {
                    ImageUtils.addWatermarkToBase64(
                        userInfo().livePhotoBase64 ?: "",
                        userInfo().openCardCertMode?.watermarkText ?: ""
                    )
                } else {
                    userInfo().livePhotoBase64
                }
            updateLivePhoto(livePhoto)
        }
    }

}
