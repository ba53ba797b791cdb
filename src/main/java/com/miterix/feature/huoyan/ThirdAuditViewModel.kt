/*
 * Runs a real-name audit flow through AuditRealNameRepositorySelector and the query and operation
 * services, reading the user's identity, phone and photos from sessionStore.current. Each public
 * method returns a liveData block on Dispatchers.IO, so its work starts when the LiveData gets an
 * active observer and hands back results through emit. currentVendor, from the base class, changes
 * the flow: REN_ZI_XING skips charging, confirms activation once and has a card input type, and
 * TIAN_BO adds a bind-phone query. Activation has two phases: the value returned by
 * activateByIdCard is passed to confirmActivate as extra.
 */
package com.miterix.feature.huoyan

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.alogx.ALog
import com.valvora.sikcore.date.TimeUtils
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.info.CheckIsAmountReq
import com.miterix.domain.audit.realname.model.info.CheckOrderStatusReq
import com.miterix.domain.audit.realname.model.info.UserChargeReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.common.error.errorMessageOrNull
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.UserModel
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay

class ThirdAuditViewModel @Inject constructor(
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    operationService: OperationService,
    configService: ConfigService,
    private val repo: AuditRealNameRepositorySelector,
    private val queryService: QueryService,
) : RealNameBaseViewModel<ThirdAuditUiState, ThirdAuditUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    ThirdAuditUiState(),
    sessionStore
) {
    var currentStep = 0


    /**
     * 是第三方的会员吗
     */
    fun checkIsAmount() = liveData(Dispatchers.IO) {
        val req = CheckIsAmountReq(
            idCard = sessionStore.current.idCardPlain ?: "",
            phone = sessionStore.current.phone ?: "",
            userName = sessionStore.current.namePlain ?: ""
        )
        // getOrNull turns a failed call into null, so observers see null both for a failure and
        // for an absent answer; missing session values are sent as empty strings.
        emit(repo.checkIsAmount(req).getOrNull())
    }

    /**
     * 充值计费和充值状态查询
     */
    fun userChargeAndCheck(barCode: String) = liveData(Dispatchers.IO) {
        // For REN_ZI_XING the block returns before any emit, so observers of this LiveData receive
        // no value.
        if (currentVendor in listOf(
                AuditRealNameVendor.REN_ZI_XING
            )
        ) {
            return@liveData
        }
        val req = UserChargeReq(
            idCard = sessionStore.current.idCardPlain ?: "",
            barcode = barCode
        )
        var isPaySuccess: Boolean? = null
        val chargeRsp = repo.userCharge(req).getOrNull()
        val orderNo = chargeRsp?.orderNo
        // A failed charge, or a missing or empty order number, ends the flow with false and no
        // polling.
        if (orderNo.isNullOrEmpty()) {
            emit(false)
            return@liveData
        }
        // Polls the order status up to 60 times, waiting one second after each pending answer, so
        // it gives up after about a minute.
        for (i in 0 until 60) {
            val checkOrderStatusReq = CheckOrderStatusReq(orderNo = orderNo ?: "")
            val checkOrderStatusRsp = repo.checkOrderStatus(checkOrderStatusReq).getOrNull()
            val orderStatus = checkOrderStatusRsp?.orderStatus
            // A null status, including a failed query, or status 0 counts as pending; 1 means
            // paid, and any other status means not paid and stops polling.
            if (orderStatus != null && orderStatus != 0) {
                isPaySuccess = (orderStatus == 1)
                break
            }
            delay(1000)
        }
        // A timeout leaves isPaySuccess null, which emits false just like an explicit failure
        // status such as 2.
        emit(isPaySuccess == true)
    }

    /**
     * 开通 (身份证)
     */
    fun openCard() = liveData(Dispatchers.IO) {
        val idCard: String = sessionStore.current.idCardPlain ?: ""
        val name: String = sessionStore.current.namePlain ?: ""
        // A missing or empty sex defaults to "1".
        val sex: String = sessionStore.current.sex?.ifEmpty { "1" } ?: "1"
        val nation: String = sessionStore.current.nation ?: ""
        val birthday: String? = (sessionStore.current.birth ?: "").run {
            if (isEmpty()) {
                // An empty birth date falls back to characters 6 to 13 of the ID number, an
                // 8-digit yyyyMMdd value. An ID number shorter than 14 characters leaves it
                // null.
                sessionStore.current.idCardPlain?.takeIf { it.length >= 14 }?.substring(6, 14)
            } else {
                this
            }
        }
        // Address and issuing authority fall back to fixed placeholder text when missing or empty.
        val address = sessionStore.current.address?.ifEmpty { "互联网身份核查地" } ?: "互联网身份核查地"
        val depart =
            sessionStore.current.depart?.ifEmpty { "互联网身份核查发证机关" } ?: "互联网身份核查发证机关"
        // A missing or empty validity period becomes today's 8-digit yyyyMMdd date written twice,
        // a 16-character value.
        val useLife = sessionStore.current.useLife?.ifEmpty {
            TimeUtils.nowString("yyyyMMdd").repeat(2)
        } ?: TimeUtils.nowString("yyyyMMdd").repeat(2)
        // A missing certType is sent as code 1.
        val certType: Int = sessionStore.current.certType?.code ?: 1
        val idPhotoBase64 = sessionStore.current.idPhotoBase64
        val livingPhotoBase64 = sessionStore.current.livePhotoBase64
        // The request's memFlag field gets 1 for a non-member and 0 for a member.
        val isNotMember = if (!sessionStore.current.isMember) 1 else 0
        var memberLevel = sessionStore.current.memberInfo?.memberLevel
        val req = IdCardActivateReq(
            idNo = idCard,
            name = name,
            gender = sex,
            nation = nation,
            //出生日期
            birth = birthday,
            address = address,
            depart = depart,
            useLife = useLife,
            certType = certType,
            idPhotoBase64 = idPhotoBase64,
            livePhotoBase64 = livingPhotoBase64,
            similarity = 80,
            faceCompare = 1,
            //是不是会员
            memFlag = isNotMember,
            //会员等级
            memLevel = memberLevel
        )
        // A failed activation emits its error message, which may be null, and skips confirmation
        // entirely.
        val orderNoSuccess = repo.activateByIdCard(req)
        if (orderNoSuccess.isFailure) {
            emit(orderNoSuccess.errorMessageOrNull())
            return@liveData
        }
        // Confirmation is tried once for REN_ZI_XING and up to three times for every other vendor.
        val loopCount = when (currentVendor) {
            AuditRealNameVendor.REN_ZI_XING -> {
                1
            }

            else -> {
                3
            }
        }
        // The value from the successful activation goes in extra, which ties the confirm call to
        // that activation.
        val confirmReq = ConfirmActivateReq(
            username = name,
            idNo = idCard,
            phone = sessionStore.current.phone,
            cardInputType = getCardInputType(),
            idPhoto = idPhotoBase64,
            realPhoto = livingPhotoBase64,
            extra = orderNoSuccess.getOrNull()
        )
        // An empty result string means success; anything else is an error message for the caller
        // to show.
        var result = ""
        var count = 0
        while (count < loopCount) {
            val confirmSuccess = repo.confirmActivate(confirmReq)
            // A failed call stops retrying at once and uses its message, or 未知错误 when it has none.
            if (confirmSuccess.isFailure) {
                result = confirmSuccess.errorMessageOrNull() ?: "未知错误"
                break
            }
            val confirmRsp = confirmSuccess.getOrNull()
            if (confirmRsp != null && confirmRsp.success) {
                result = ""
                break
            }
            // A rejected answer keeps its errorMsg and waits three seconds before the next try, so
            // after three rejections the third errorMsg is emitted.
            result = confirmRsp?.errorMsg.toString()
            count++
            delay(3000)
        }
        emit(result)
    }

    /**
     * 获取卡的输入类型
     *
     */
    private fun getCardInputType(): Long? {
        // Used only by openCard, when it builds the confirm request.
        return when {
            currentVendor == AuditRealNameVendor.REN_ZI_XING -> {
                // 12 when isOpenDs is "-1", otherwise 14; vendors other than REN_ZI_XING
                // send null.
                if (MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs == "-1") 12 else 14
            }

            else -> {
                null
            }
        }
    }


    /**
     * Registers the session user as a member at the base level returned by queryService, and emits
     * whatever operationService.memberCreate returns.
     */
    fun memberCreate() = liveData(Dispatchers.IO) {
        val dataModel = MainDataModel.mainData
        val baseLevel = queryService.queryMemberBaseLevel()
        ALog.i("基础会员等级:${baseLevel},开始添加会员")
        val name = sessionStore.current.namePlain ?: ""
        val password = sessionStore.current.password ?: ""
        val identityNo = sessionStore.current.idCardPlain ?: ""
        // A missing certType defaults to IdType.ID_CARD.
        val identityType = sessionStore.current.certType ?: IdType.ID_CARD
        val phone = sessionStore.current.phone ?: ""
        // Only the first store configuration entry is read; no entry or a null flag gives -1.
        val isOpenAuth =
            dataModel.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1
        emit(
            operationService.memberCreate(
                MemberCreateReq(
                    userName = name,
                    userPassword = password,
                    idCard = identityNo,
                    idType = identityType.code,
                    phoneNumber = phone,
                    memberLevel = baseLevel,
                    confirmType = isOpenAuth
                )
            )
        )
    }

    /**
     * Builds a UserModel from member info, or an empty one when that is null, then lays the first
     * activation record and then the first online record over it.
     */
    fun getUserData() = liveData(Dispatchers.IO) {
        val memberInfo = queryService.queryMemberInfo()
        val activeInfoList = queryService.queryActivateInfo()
        val memberOnLineList = queryService.queryOnlineInfo()
        var userModel: UserModel =
            memberInfo?.run(MemberInfoMapper::toUserModel) ?: UserModel()
        if (!activeInfoList.isNullOrEmpty()) {
            with(activeInfoList[0]) {
                userModel.activationTime = activeTime
                // Deposit is shown as the balance only for non-members, formatted to two decimals:
                // 12.5 becomes 12.50元.
                if (userModel.isMember.not()) {
                    userModel.balance = "%.2f元".format(deposit)
                }
            }
        }
        // Online info is applied to the model above, so member and activation fields set above are
        // kept; balance takes the remaining fee.
        if (!memberOnLineList.isNullOrEmpty()) {
            //说明在上网
            userModel.apply {
                with(memberOnLineList[0]) {
                    onlineTime = upTime
                    balance = "%.2f元".format(remainFee)
                    memberLevel = userLevel
                    billMoney = consumeFee.toString()
                    // Minutes online are the current epoch seconds minus upTimestamp, treated as
                    // seconds, integer-divided by 60: 7260 seconds gives 121分钟.
                    timeOn =
                        "${(System.currentTimeMillis() / 1000 - upTimestamp) / 60}分钟"
                }
            }
        }
        //如果是天波的会员,寻找绑定号码
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            val isNeedBindPhone =
                MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone
            // The query runs only when boundPhone is "0"; its return value is not used here, and
            // the emitted model stays the same.
            if ("0" == isNeedBindPhone) {
                queryService.queryMemberNeedBindPhone()
            }
        }
        emit(userModel)
    }


    fun bill() = liveData(Dispatchers.IO) {
        // Emits the result of operationService.bill unchanged.
        emit(operationService.bill())
    }
}
