/*
 * Runs the new-member steps on top of RealNameBaseViewModel: reading a member's status, activating
 * the card, confirming activation, creating the member, recharging and sending a phone code. Each
 * LiveData method does its work on the IO dispatcher and emits one result. The requests are built
 * from the identity data in sessionStore.current and the first entry of
 * MainDataModel.mainData.storeConfList, then sent through OperationService or QueryService.
 * Because sessionStore.current is read when a method is called, the name, ID, phone, member and
 * fee fields must already be filled before postActiveCardInfo, confirmActive, addMember or
 * sendCode is called.
 */
package com.miterix.feature.newmember

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.phone.PhoneVerifyCodeReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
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
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject

/**
 * Only queryService is kept as a property here; the other services and the session store go to the
 * base class, and the methods below read operationService, sessionStore and currentVendor from it.
 */
class NewMemberViewModel @Inject constructor(
    private val queryService: QueryService,
    operationService: OperationService,
    sessionStore: RealNameSessionStore,
    configService: ConfigService,
    cwdrRecordService: CwdrRecordService,
) : RealNameBaseViewModel<NewMemberUiState, NewMemberUiEvent>(
    operationService, configService, cwdrRecordService, NewMemberUiState(), sessionStore
) {
    fun getUserData(): LiveData<UserModel> = liveData(Dispatchers.IO) {
        // The three queries run one after another on the IO dispatcher, and nothing is emitted
        // until all of them and the later phone check have finished.
        val memberInfo = queryService.queryMemberInfo()
        val activateList = queryService.queryActivateInfo()
        val onlineList = queryService.queryOnlineInfo()

        // When no member info comes back, a default UserModel is used, and the session data or
        // card_status fallbacks below fill its fields.
        var user = memberInfo?.let { MemberInfoMapper.toUserModel(it) } ?: UserModel()

        // 激活会话（可有可无，无回落到 card_status 展示）
        if (!activateList.isNullOrEmpty()) {
            // Only the first activation session is read; any others in the list are ignored.
            val a: ActivateSessionInfo = activateList[0]
            user.activationTime = a.activeTime
            if (!user.isMember) {
                // The deposit is shown as the balance only for non-members, for example a deposit
                // of 20.0 gives "20.00元".
                user.balance = String.format("%.2f元", a.deposit)
            }
        } else {
            // With no activation session, the text comes from card_status; -1 and any unknown
            // value give the same text as each other.
            user.activationTime = when (user.card_status) {
                -1 -> "暂无"
                0 -> "已激活"
                1 -> "已上机"
                else -> "暂无"
            }
        }

        // 上机会话（无则回落到 card_status 展示）
        if (!onlineList.isNullOrEmpty()) {
            // An online session updates the model, so the member fields and activation time set
            // above are kept; balance takes the remaining fee.
            val o: OnlineSessionInfo = onlineList[0]
            user.onlineTime = o.upTime
            user.balance = String.format("%.2f元", o.remainFee)
            user.memberLevel = o.userLevel
            user.billMoney = o.consumeFee.toString()
            // Current epoch milliseconds are turned into seconds and compared with upTimestamp,
            // and integer division drops the remainder. For example, now 1,000,000 s and
            // upTimestamp 999,400 give 600 / 60, which is "10分钟".
            user.timeOn = "${(System.currentTimeMillis() / 1000 - o.upTimestamp) / 60}分钟"
        } else {
            // onlineTime and timeOn get the same fallback text, so 0 shows as "暂无" here even
            // though it showed as "已激活" for activation.
            user.onlineTime = when (user.card_status) {
                -1, 0 -> "暂无"
                1 -> "已上机"
                else -> "暂无"
            }
            user.timeOn = when (user.card_status) {
                -1, 0 -> "暂无"
                1 -> "已上机"
                else -> "暂无"
            }
        }

        // Only for the TIAN_BO vendor with boundPhone "0" is the bind-phone query made; its return
        // value is not written into user.
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            val boundPhone = MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone
            if ("0" == boundPhone) {
                queryService.queryMemberNeedBindPhone()
            }
        }

        emit(user)
    }

    /** 判断开卡是否需要支付 */
    fun needPayForOpenCard(): Boolean {
        // Payment is needed only for the FACE and NO_CERT modes; NORMAL and any other mode return
        // false.
        val mode = userInfo().openCardCertMode
        return mode == OpenCardCertMode.FACE || mode == OpenCardCertMode.NO_CERT
    }

    /** 上传会员证件信息到服务器（激活会员） */
    fun postActiveCardInfo(): LiveData<String?> = liveData(Dispatchers.IO) {
        // This runs first, so the request below reads livePhotoBase64 after any update this call
        // makes.
        updateLivePhotoIfNeeded()
        // Missing text fields are sent as empty strings, and a missing certType is sent as code 1.
        // similarity and faceCompare are always 80 and 1, and memFlag is 1 only for members.
        val req = IdCardActivateReq(
            idNo = sessionStore.current.idCardPlain ?: "",
            name = sessionStore.current.namePlain ?: "",
            gender = sessionStore.current.sex ?: "",
            nation = sessionStore.current.nation ?: "",
            birth = sessionStore.current.birth ?: "",
            address = sessionStore.current.address ?: "",
            depart = sessionStore.current.depart ?: "",
            useLife = sessionStore.current.useLife ?: "",
            certType = sessionStore.current.certType?.code ?: 1,
            idPhotoBase64 = sessionStore.current.idPhotoBase64,
            livePhotoBase64 = sessionStore.current.livePhotoBase64,
            similarity = 80,
            faceCompare = 1,
            memFlag = if (sessionStore.current.isMember) 1 else 0,
            memLevel = sessionStore.current.memberInfo?.memberLevel,
        )
        emit(operationService.postActiveCardInfo(req))
    }

    /** 确认激活（下一步） */
    fun confirmActive(): LiveData<ConfirmActivateRsp> = liveData(Dispatchers.IO) {
        val data = MainDataModel.mainData
        // For example, a member with fixedId "A1" and a store flag of "0" gets payType 1 and
        // feeType 1. cardInputType is 17 only in NORMAL mode and 21 otherwise, and confirmType and
        // cashierConfirm both fall back to -1 when there is no store config.
        val req = ConfirmActivateReq(
            username = sessionStore.current.namePlain ?: "",
            idNo = sessionStore.current.idCardPlain ?: "",
            idType = (sessionStore.current.certType ?: IdType.ID_CARD).code,
            memberLevel = sessionStore.current.memberInfo?.memberLevel ?: "",
            phone = sessionStore.current.phone,
            phoneNumber = sessionStore.current.phone,
            comType = 0L,
            payType = if (sessionStore.current.isMember) {
                if (sessionStore.current.fixedId != null) {
                    // payType is 1 for non-members. For members it is 1 only when a fixedId is set
                    // and the first store config's flag is "0", otherwise 0, also when
                    // storeConfList is null or empty.
                    if ("0" == MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee) 1L else 0L
                } else 0L
            } else 1L,
            feeType = if (sessionStore.current.fixedId.isNullOrEmpty()) 0L else 1L,
            fixedId = sessionStore.current.fixedId,
            areaDesc = sessionStore.current.areaDesc,
            cardInputType = if (sessionStore.current.openCardCertMode == OpenCardCertMode.NORMAL) 17L else 21L,
            depositFee = sessionStore.current.depositFee,
            idPhoto = sessionStore.current.idPhotoBase64,
            realPhoto = sessionStore.current.livePhotoBase64,
            nation = sessionStore.current.nation ?: "",
            confirmType = data.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
            cashierConfirm = data.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
        )
        emit(operationService.confirmActive(req))
    }

    /** 查询会员基础等级 */
    fun queryMemberBaseLevel(): LiveData<String> = liveData(Dispatchers.IO) {
        emit(queryService.queryMemberBaseLevel())
    }

    /** 添加会员 */
    fun addMember(): LiveData<String?> = liveData(Dispatchers.IO) {
        val data = MainDataModel.mainData
        // The base level is queried again on each call rather than taken from the session, and it
        // becomes the new member's level.
        val memBaseLevel = queryService.queryMemberBaseLevel()
        ALog.i("基础会员等级:$memBaseLevel,开始添加会员")
        // A missing password or phone is sent as an empty string, and a missing certType becomes
        // IdType.ID_CARD's code.
        val req = MemberCreateReq(
            userName = sessionStore.current.namePlain ?: "",
            userPassword = sessionStore.current.password ?: "",
            idCard = sessionStore.current.idCardPlain ?: "",
            idType = (sessionStore.current.certType ?: IdType.ID_CARD).code,
            phoneNumber = sessionStore.current.phone ?: "",
            memberLevel = memBaseLevel,
            confirmType = data.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
        )
        emit(operationService.memberCreate(req))
    }

    /** 充值 */
    fun rechargeMoney(rechargeMoneyEntity: RechargeMoneyEntity): LiveData<String?> =
        liveData(Dispatchers.IO) {
            // The entity's fields are passed to the base class's rechargeMoneyInner in the order
            // amount, reward, orderId, payFrom.
            emit(
                rechargeMoneyInner(
                    rechargeMoneyEntity.amount, rechargeMoneyEntity.reward,
                    rechargeMoneyEntity.orderId, rechargeMoneyEntity.payFrom
                )
            )
        }

    fun sendCode(): LiveData<String?> = liveData(Dispatchers.IO) {
        // Asks for a verification code for the session phone; missing ID, name or phone values are
        // sent as empty strings.
        val req = PhoneVerifyCodeReq(
            idNo = sessionStore.current.idCardPlain ?: "",
            name = sessionStore.current.namePlain ?: "",
            mobile = sessionStore.current.phone ?: "",
        )
        emit(queryService.queryVerifyCode(req))
    }
}
