/*
 * Builds the view data and runs the consumption-mode transfer calls for a member screen that sits
 * behind real-name verification. The view model extends RealNameBaseViewModel and uses the
 * inherited session store and vendor to shape requests and branches. Each public function returns
 * a LiveData whose block runs on the IO dispatcher, queries or posts through the services, and
 * emits one result. getUserData merges member info, activation records and online records into one
 * UserModel, with later steps overriding earlier fields.
 */
package com.miterix.feature.transfer.consumption.member

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.billing.model.member.MemberTransformConsumeModeReq
import com.miterix.domain.billing.model.temp.TempCardTransformConsumeModeReq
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

class TransferConsumptionMemberViewModel @Inject constructor(
    private val queryService: QueryService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    operationService: OperationService,
    configService: ConfigService,
) : RealNameBaseViewModel<TransferConsumptionMemberUiState, TransferConsumptionMemberUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    TransferConsumptionMemberUiState(),
    sessionStore,
) {

    /**
     * Member, activation and online info are fetched in sequence; a null member info still yields
     * a default UserModel, so the observer always receives a value.
     */
    fun getUserData(): LiveData<UserModel> = liveData(Dispatchers.IO) {
        val info = queryService.queryMemberInfo()
        val activateList = queryService.queryActivateInfo()
        val onlineList = queryService.queryOnlineInfo()

        var userInfo = info?.let {
            MemberInfoMapper.toUserModel(it)
        } ?: UserModel()

        if (!activateList.isNullOrEmpty()) {
            // Only the first record of each list is used.
            val activeModel = activateList[0]
            userInfo.activationTime = activeModel.activeTime
            if (!userInfo.isMember) {
                // Non-members show the deposit as balance, e.g. a deposit of 12.5 becomes
                // "12.50元".
                userInfo.balance = "%.2f".format(activeModel.deposit) + "元"
            }
        } else {
            // Without activation records, card_status 0 and 1 map to fixed labels and any other
            // value to a placeholder.
            userInfo.activationTime = when (userInfo.card_status) {
                0 -> "已激活"
                1 -> "已上机"
                else -> "暂无"
            }
        }

        if (!onlineList.isNullOrEmpty()) {
            // A live online record updates the model, so activation time and the member-derived
            // fields set above are kept; balance takes the remaining fee.
            val onlineModel = onlineList[0]
            userInfo.onlineTime = onlineModel.upTime
            userInfo.balance = "%.2f".format(onlineModel.remainFee) + "元"
            userInfo.memberLevel = onlineModel.userLevel
            userInfo.billMoney = onlineModel.consumeFee.toString()
            // Elapsed minutes use integer division on seconds, e.g. 1000 seconds after upTimestamp
            // gives "16分钟".
            userInfo.timeOn = "${(System.currentTimeMillis() / 1000 - onlineModel.upTimestamp) / 60}分钟"
        } else {
            // The same card_status 1 check drives both fields when no online record exists.
            userInfo.onlineTime = if (userInfo.card_status == 1) "已上机" else "暂无"
            userInfo.timeOn = if (userInfo.card_status == 1) "已上机" else "暂无"
        }

        // The phone-binding query runs only here; its result is not put into the emitted model.
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            // 天波：未绑定手机号时查询会员是否需要绑定手机号
            val mainData = MainDataModel.mainData
            val mainConf = mainData.machineConfModel
            // A null configuration or any value other than "0" skips the query.
            if ("0" == mainConf?.selfServiceSet?.boundPhone) {
                queryService.queryMemberNeedBindPhone()
            }
        }
        emit(userInfo)
    }

    /**
     * Unlike getUserData, a missing member info emits null instead of a default model.
     */
    fun getUserDataOnly(): LiveData<UserModel?> = liveData(Dispatchers.IO) {
        val info = queryService.queryMemberInfo()

        val userInfo = info?.let {
            MemberInfoMapper.toUserModel(it)
        }

        emit(userInfo)
    }

    fun memberTransferConsumption() = liveData(Dispatchers.IO) {
        // The third argument is 1 when the session has a fixedId and 0 otherwise; a missing ID
        // number is sent as an empty string.
        val req = MemberTransformConsumeModeReq(
            sessionStore.current.idCardPlain ?: "",
            sessionStore.current.fixedId ?: "123",
            if (sessionStore.current.fixedId == null) 0 else 1)
        emit(operationService.memberTransferConsumption(req))
    }

    fun tempTransferConsumption() = liveData(Dispatchers.IO) {
        // Builds the same three fields as the member request, but posts to the temporary-card
        // endpoint.
        val req = TempCardTransformConsumeModeReq(
            sessionStore.current.idCardPlain ?: "",
            sessionStore.current.fixedId ?: "123",
            if (sessionStore.current.fixedId == null) 0 else 1)
        emit(operationService.tempTransferConsumption(req))
    }
}
