/*
 * Builds the data behind the member-update screen by running QueryService and OperationService
 * calls on the IO dispatcher. getUserData merges the member, activation and online queries into
 * one UserModel. sendCode and updateMember build their requests from sessionStore.current, the
 * real-name session state shared with the base class. Each method returns a new liveData block; it
 * runs its calls when it gets an active observer and emits one value.
 */
package com.miterix.feature.update.member

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.phone.PhoneVerifyCodeReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.billing.model.member.MemberInfoUpdateReq
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.UserModel
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import kotlinx.coroutines.Dispatchers
import javax.inject.Inject

/**
 * @description : 修改会员信息
 *
 */
internal class UpdateMemberViewModel @Inject constructor(
    private val queryService: QueryService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    operationService: OperationService,
    configService: ConfigService
) :
    RealNameBaseViewModel<UpdateMemberUiState, UpdateMemberUiEvent>(operationService, configService, cwdrRecordService,UpdateMemberUiState(), sessionStore) {


    // 会员/上/激活
    fun getUserData(): LiveData<UserModel?> = liveData(Dispatchers.IO) {
        // 会员
        val userResp = queryService.queryMemberInfo()

        // 激活
        val activationRep = queryService.queryActivateInfo()

        // 上机
        val onlineRep = queryService.queryOnlineInfo()

        // With no member response the model starts empty, so the activation and online steps still
        // fill display fields.
        var userModel = userResp?.let { MemberInfoMapper.toUserModel(it) } ?: UserModel()

        // Only the first activation record is used; a non-member's balance shows the deposit, e.g.
        // 5.0 becomes "5.00元".
        if (!activationRep.isNullOrEmpty()) {
            val activateInfoRsp = activationRep[0]
            userModel.activationTime = activateInfoRsp.activeTime
            if (!userModel.isMember) {
                userModel.balance = "${String.format("%.2f", activateInfoRsp.deposit)}元"
            }
        } else {
            // Without an activation record, the time field holds a status label from card_status;
            // unknown codes read "暂无".
            userModel.activationTime = when (userModel.card_status) {
                -1 -> "暂无"
                0 -> "已激活"
                1 -> "已上机"
                else -> "暂无"
            }
        }

        if (!onlineRep.isNullOrEmpty()) {
            val onlineInfoRsp = onlineRep[0]
            // With an online record, the fields below update the model. Member fields and
            // activationTime set above are kept; balance takes the remaining fee.
            userModel.onlineTime = onlineInfoRsp.upTime
            // This replaces any deposit balance set above, for members and non-members alike.
            userModel.balance = "${String.format("%.2f", onlineInfoRsp.remainFee)}元"
            userModel.memberLevel = onlineInfoRsp.userLevel
            userModel.billMoney = "${onlineInfoRsp.consumeFee}"
            // upTimestamp is treated as epoch seconds: now 1,000,600 s minus 1,000,000 gives 600
            // s, which is 10 whole minutes, "10分钟".
            userModel.timeOn =
                "${(System.currentTimeMillis() / 1000 - onlineInfoRsp.upTimestamp) / 60}" + "分钟"
        } else {
            // When no one is online, onlineTime and timeOn share the same mapping, so only
            // card_status 1 shows "已上机".
            userModel.onlineTime = when (userModel.card_status) {
                -1 -> "暂无"
                0 -> "暂无"
                1 -> "已上机"
                else -> "暂无"
            }
            userModel.timeOn = when (userModel.card_status) {
                -1 -> "暂无"
                0 -> "暂无"
                1 -> "已上机"
                else -> "暂无"
            }
        }
        // The bind-phone query runs only for the TIAN_BO vendor when the machine config's
        // boundPhone is "0"; its result is not used here.
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone?.let { boundPhone ->
                if ("0" == boundPhone) {
                    queryService.queryMemberNeedBindPhone()
                }
            }
        }
        emit(userModel)
    }

    // 会员
    fun getUserDataOnly(): LiveData<UserModel?> = liveData(Dispatchers.IO) {
        val userResp = queryService.queryMemberInfo()
        // A null member response is emitted as null instead of an empty UserModel.
        var userModel: UserModel? = null
        userResp?.let {
            userModel = MemberInfoMapper.toUserModel(it)
        }
        emit(userModel)
    }


    fun sendCode(): LiveData<String?> = liveData(Dispatchers.IO) {
        // Any missing session field is sent as an empty string.
        val codeRsp = queryService.queryVerifyCode(
            PhoneVerifyCodeReq(
                mobile = sessionStore.current.phone ?: "",
                name = sessionStore.current.namePlain ?: "",
                idNo = sessionStore.current.idCardPlain ?: ""
            )
        )
        // Whatever string the query returns, null included, goes straight to the observer.
        emit(codeRsp)
    }

    // 修改会员信息
    fun updateMember(): LiveData<String?> = liveData(Dispatchers.IO) {
        // When no certificate type is set, the ID_CARD code is used; the other fields are passed
        // as they are, even when null.
        val updateResp = operationService.updateMember(
            MemberInfoUpdateReq(
                username = sessionStore.current.namePlain,
                userPassword = sessionStore.current.password,
                idCard = sessionStore.current.idCardPlain,
                idType = (sessionStore.current.certType
                    ?: IdType.ID_CARD).code,
                phoneNumber = sessionStore.current.phone,
                memberLevel = sessionStore.current.memberInfo?.memberLevel,
                usableIntegral = sessionStore.current.memberInfo?.usableIntegral
            )
        )
        // The update response string is emitted unchanged.
        emit(updateResp)
    }

}
