/*
 * Backs a member-center screen. Almost every public member returns a `liveData` block on
 * `Dispatchers.IO` that reads the current real-name session from `sessionStore`, builds a request
 * from it, calls a query, operation or CWDR service once and emits that single result. `userData`
 * merges the member, activation and online queries into one `UserModel` for display.
 * `postActiveCardInfo` submits the scanned identity data. `confirmActive` sends the activation
 * confirmation with pay type, fee type and store confirm flags. `startFace` is the exception: it
 * emits nothing and records the Alipay face outcome in the `isFaceVerify` and `result` fields.
 */
package com.miterix.feature.member

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.phone.BindPhoneReq
import com.miterix.domain.audit.realname.model.phone.PhoneVerifyCodeReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.cwdr.enums.DyActiveSucEnum
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import com.miterix.domain.entity.AdItemModel
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.RechargeMoneyEntity
import com.miterix.domain.entity.UserModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import com.miterix.ui_base.utils.face.AlipayFaceUtils
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

/** 会员中心 ViewModel。 */
class MemberViewModel @Inject constructor(
    private val queryService: QueryService,
    operationService: OperationService,
    configService: ConfigService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
) : RealNameBaseViewModel<MemberUiState, MemberUiEvent>(
    operationService = operationService,
    configService = configService,
    cwdrRecordService = cwdrRecordService,
    initialState = MemberUiState(),
    sessionStore = sessionStore,
) {

    /**
     * Because this is a getter, every read builds a new `LiveData` and reruns the three queries
     * one after another, plus the optional phone-binding check. Each instance emits exactly once,
     * after all of them finish.
     */
    val userData: LiveData<UserModel>
        get() = liveData(Dispatchers.IO) {
            val memberInfo = queryService.queryMemberInfo()
            // 获取激活信息
            val activeInfo = queryService.queryActivateInfo()
            // 获取上机信息
            val onlineInfo = queryService.queryOnlineInfo()

            // When the member query returns null, a default `UserModel` is used instead. The
            // activation and online steps below still fill their fields on it.
            var userModel = memberInfo?.let { MemberInfoMapper.toUserModel(it) } ?: UserModel()
            if (!activeInfo.isNullOrEmpty()) {
                // Only the first activation record is read; any further records are ignored.
                val activateInfo = activeInfo[0]
                userModel.activationTime = activateInfo.activeTime
                // Only non-members get their balance from the deposit, formatted to two decimals.
                // For example, a deposit of 12.5 becomes "12.50元". Members keep the balance
                // produced by the mapper.
                if (!userModel.isMember) {
                    userModel.balance = String.format("%.2f元", activateInfo.deposit)
                }
            } else {
                // With no activation record, `activationTime` holds a status label chosen by
                // `card_status`. 0 gives "已激活", 1 gives "已上机", and -1 or any other value gives
                // "暂无".
                userModel.activationTime =
                    when (userModel.card_status) {
                        -1 -> {
                            "暂无"
                        }
                        0 -> {
                            "已激活"
                        }
                        1 -> {
                            "已上机"
                        }
                        else -> {
                            "暂无"
                        }
                    }
            }

            if (!onlineInfo.isNullOrEmpty()) {
                // When an online record exists the fields below are applied to the model built
                // above, so member fields, card_status and activationTime set above are kept;
                // balance takes the remaining fee.
                val upCheckInfo = onlineInfo[0]
                userModel.onlineTime = upCheckInfo.upTime
                userModel.balance = String.format("%.2f元", upCheckInfo.remainFee)
                userModel.memberLevel = upCheckInfo.userLevel
                userModel.billMoney = upCheckInfo.consumeFee.toString()
                // `currentTimeMillis` is divided by 1000, so `upTimestamp` is treated as epoch
                // seconds, and both divisions truncate. For example, now = 1000000 and upTimestamp
                // = 999100 gives 900 / 60 = 15, shown as "15分钟".
                val timeOn =
                    ((System.currentTimeMillis() / 1000 - upCheckInfo.upTimestamp) / 60).toString()
                userModel.timeOn = "${timeOn}分钟"
            } else {
                // With no online record, `onlineTime` and `timeOn` below both show "已上机" only when
                // `card_status` is 1, and "暂无" otherwise. Balance and billing fields keep whatever
                // was set earlier.
                userModel.onlineTime =
                    when (userModel.card_status) {
                        -1 -> {
                            "暂无"
                        }
                        0 -> {
                            "暂无"
                        }
                        1 -> {
                            "已上机"
                        }
                        else -> {
                            "暂无"
                        }
                    }

                userModel.timeOn =
                    when (userModel.card_status) {
                        -1 -> {
                            "暂无"
                        }
                        0 -> {
                            "暂无"
                        }
                        1 -> {
                            "已上机"
                        }
                        else -> {
                            "暂无"
                        }
                    }

            }
            // 检查是否需要绑定手机号
            if (currentVendor == AuditRealNameVendor.TIAN_BO) {
                // A null anywhere along this chain leaves `boundPhone` null, so the bind-phone
                // query is skipped. When the query does run, its return value is not used here,
                // but the emit below waits for it.
                val boundPhone =
                    MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone
                if ("0" == boundPhone) {
                    queryService.queryMemberNeedBindPhone()
                }
            }
            emit(userModel)
        }

    /**
     * Only `startFace` sets this, and nothing in this class sets it back to false.
     */
    var isFaceVerify = false
    /**
     * Holds the latest face outcome, or null until one of the `startFace` callbacks has run.
     */
    var result: MemberUiEvent.AlipayFaceResultEvent? = null

    /** 提交身份证激活信息 */
    fun postActiveCardInfo(): LiveData<String?> =
        liveData(Dispatchers.IO) {
            // Missing text fields fall back to empty strings and the certificate code falls back
            // to 1. The two photos and the member level are passed through as nullable values.
            val idCard = sessionStore.current.idCardPlain ?: ""
            val name = sessionStore.current.namePlain ?: ""
            val gender = sessionStore.current.sex ?: ""
            val nation = sessionStore.current.nation ?: ""
            val birth = sessionStore.current.birth ?: ""
            val address = sessionStore.current.address ?: ""
            val depart = sessionStore.current.depart ?: ""
            val useLife = sessionStore.current.useLife ?: ""
            val ocrCode = sessionStore.current.certType?.code ?: 1
            val idCardUrl = sessionStore.current.idPhotoBase64
            val authPhoto = sessionStore.current.livePhotoBase64
            // The session's member flag is sent as the integer 1 or 0.
            val isMember = if (sessionStore.current.isMember) 1 else 0
            val memberLevel = sessionStore.current.memberInfo?.memberLevel
            val req = IdCardActivateReq(
                idNo = idCard,
                name = name,
                gender = gender,
                nation = nation,
                birth = birth,
                address = address,
                depart = depart,
                useLife = useLife,
                certType = ocrCode,
                idPhotoBase64 = idCardUrl,
                livePhotoBase64 = authPhoto,
                similarity = 80,
                faceCompare = 1,
                memFlag = isMember,
                memLevel = memberLevel,
            )
            emit(operationService.postActiveCardInfo(req))
        }

    /** 确认激活 */
    fun confirmActive(): LiveData<ConfirmActivateRsp> =
        liveData(Dispatchers.IO) {
            // The global main data is read once here. The confirm flags below come from its first
            // store config entry.
            val mainData = MainDataModel.mainData
            val name = sessionStore.current.namePlain ?: ""
            val idCard = sessionStore.current.idCardPlain ?: ""
            val certType = sessionStore.current.certType ?: IdType.ID_CARD
            val ocrCode = certType.code
            val memberLevel = sessionStore.current.memberInfo?.memberLevel ?: ""
            // `mobile` and `phone` hold the same session value, sent as both `phoneNumber` and
            // `phone`.
            val mobile = sessionStore.current.phone
            val phone = sessionStore.current.phone
            // Decides `payType`, where 1 means `isMember` is true. A non-member always gets 1. A
            // member gets 1 only when `fixedId` is non-null and the first store config's
            // `isOpenCardWithTimeNeedFee` equals "0". A member with that flag "1", or with no
            // `fixedId`, gets 0.
            val isMember =
                if (sessionStore.current.isMember) {
                    if (sessionStore.current.fixedId != null) {
                        "0" == MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee
                    } else {
                        false
                    }
                } else {
                    true
                }
            // `feeType` uses an `isNullOrEmpty` check, whereas the pay-type branch above tests
            // only for null. So the two flags can differ for the same `fixedId`.
            val isFixedTime = !sessionStore.current.fixedId.isNullOrEmpty()
            val fixedId = sessionStore.current.fixedId
            val areaDesc = sessionStore.current.areaDesc
            // The code is chosen only by whether the cert mode is `NORMAL`, then sent as
            // `cardInputType` after conversion to `Long`.
            val certMode =
                if (sessionStore.current.openCardCertMode == OpenCardCertMode.NORMAL) {
                    17
                } else {
                    21
                }
            val authedDeposit = sessionStore.current.depositFee
            val idCardUrl = sessionStore.current.idPhotoBase64
            val authPhotoUrl = sessionStore.current.livePhotoBase64
            val nation = sessionStore.current.nation ?: ""
            // Both confirm flags read the same store field. They fall back to -1 when the list is
            // null or empty, or its first entry or the field is null.
            val isTollShowConfirm = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1
            val isTollShowConfirmNew =
                mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1
            // `comType` is always 0. The deposit, area, fixed id and both photos go out as stored
            // in the session, including null.
            val req = ConfirmActivateReq(
                username = name,
                idNo = idCard,
                phone = phone,
                idType = ocrCode,
                memberLevel = memberLevel,
                phoneNumber = mobile,
                comType = 0L,
                payType = if (isMember) 1 else 0,
                feeType = if (isFixedTime) 1 else 0,
                cardInputType = certMode.toLong(),
                areaDesc = areaDesc,
                fixedId = fixedId,
                depositFee = authedDeposit,
                idPhoto = idCardUrl,
                realPhoto = authPhotoUrl,
                nation = nation,
                confirmType = isTollShowConfirm,
                cashierConfirm = isTollShowConfirmNew,
            )
            // Emits the service response as returned, without inspecting it here.
            emit(operationService.confirmActive(req))
        }

    /** 抖音激活成功上报 */
    fun dyActiveSuc(dyActiveSucEnum: DyActiveSucEnum): LiveData<Boolean> =
        liveData(Dispatchers.IO) {
            // Reports with the session ID number, or an empty string if it is missing, and an
            // empty third argument.
            cwdrRecordService.dyActiveSuc(
                sessionStore.current.idCardPlain ?: "",
                dyActiveSucEnum,
                "",
            )
            // Emits true once the report call returns; the call's own result is not read.
            emit(true)
        }

    /** 查询抖音二维码 */
    fun getDyQr(): LiveData<String?> =
        liveData(Dispatchers.IO) {
            // Emits the QR result as returned, which may be null.
            emit(queryService.getDyQr(sessionStore.current.idCardPlain ?: ""))
        }

    /** 按 CWDR 返回的金额充值 */
    fun rechargeMoney(cwdrCancelCardRsp: CwdrCancelCardRsp): LiveData<String?> =
        liveData(Dispatchers.IO) {
            // Field mapping from the CWDR response: `principal` becomes amount, and reward, order
            // id and payment source are passed unchanged.
            emit(
                rechargeMoneyInner(
                    amount = cwdrCancelCardRsp.principal,
                    reward = cwdrCancelCardRsp.reward,
                    orderId = cwdrCancelCardRsp.orderId,
                    payFrom = cwdrCancelCardRsp.payFrom,
                ),
            )
        }

    /** 按充值信息充值 */
    fun rechargeMoney(rechargeMoneyEntity: RechargeMoneyEntity): LiveData<String?> =
        liveData(Dispatchers.IO) {
            // The entity's amount is sent as the amount. The other overload takes the principal
            // straight from the CWDR response.
            emit(
                rechargeMoneyInner(
                    amount = rechargeMoneyEntity.amount,
                    reward = rechargeMoneyEntity.reward,
                    orderId = rechargeMoneyEntity.orderId,
                    payFrom = rechargeMoneyEntity.payFrom,
                ),
            )
        }

    /** 提交手机号 + 验证码 */
    fun bindPhone(
        phone: String,
        verifyCode: String,
    ): LiveData<String?> =
        liveData(Dispatchers.IO) {
            // Unlike `postActiveCardInfo`, missing photos are sent as empty strings rather than
            // null, and a missing cert type defaults to `IdType.ID_CARD`.
            val req =
                BindPhoneReq(
                    idNo = sessionStore.current.idCardPlain ?: "",
                    name = sessionStore.current.namePlain ?: "",
                    idType = sessionStore.current.certType ?: IdType.ID_CARD,
                    mobile = phone,
                    verifyCode = verifyCode,
                    idPhotoBase64 = sessionStore.current.idPhotoBase64 ?: "",
                    livePhotoBase64 = sessionStore.current.livePhotoBase64 ?: "",
                )
            emit(operationService.bindPhone(req))
        }

    /** 请求验证码 */
    fun queryVerifyCode(mobile: String): LiveData<String?> =
        liveData(Dispatchers.IO) {
            // Carries the session's ID number and name, each empty if missing, together with the
            // number typed by the caller.
            val req =
                PhoneVerifyCodeReq(
                    idNo = sessionStore.current.idCardPlain ?: "",
                    name = sessionStore.current.namePlain ?: "",
                    mobile = mobile,
                )
            emit(queryService.queryVerifyCode(req))
        }

    /** 查询CWDR的充值套餐 */
    fun queryChargePackage(): LiveData<ChargePackageModel?> =
        liveData(Dispatchers.IO) { emit(queryService.queryCwdrChargePackage()) }

    /** 广告内容 */
    val adData: LiveData<List<AdItemModel?>> get() =
        liveData(Dispatchers.IO) {
            // Also a getter, so each read starts a new ad query and emits its list once.
            val res = queryService.queryAdData()
            emit(res)
        }

    /** 移除当前证件号对应的 session 缓存 */
    fun removeNoCertSession() {
        // Runs on the caller's thread, unlike the other calls, which go through IO `liveData`
        // blocks. It uses the current session's ID number as the key.
        queryService.removeSession(sessionStore.current.idCardPlain ?: "")
    }



    /**
     * Read from `configService` on every access, not cached. `userData` uses it to decide whether
     * to run the phone-binding check.
     */
    override val currentVendor: AuditRealNameVendor get() {
        return configService.currentVendor()
    }

    /** 开启支付宝人脸 */
    fun startFace() {
        // The flag is set before the face flow starts, so it is already true before either
        // callback fires.
        isFaceVerify = true
        // The callbacks only store the outcome in result. Nothing is emitted, so callers must read
        // result themselves after the face flow returns. A failure leaves success false and
        // carries the error in msg.
        AlipayFaceUtils.startAlipayFace(
            idCard = sessionStore.current.idCardPlain,
            name = sessionStore.current.namePlain,
            avatar = sessionStore.current.idPhotoBase64,
            onSuccess = {
                ALog.i("人脸完成，发送事件")
                result = MemberUiEvent.AlipayFaceResultEvent(
                    livePhoto = it,
                )
            },
            onFailed = {
                result = MemberUiEvent.AlipayFaceResultEvent(
                    success = false,
                    msg = it,
                )
            },
        )
    }
}
