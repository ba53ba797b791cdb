/*
 * Builds the data for a billing screen. Each method returns a new LiveData whose block runs on the
 * IO dispatcher and emits one value. getUserData merges member info, activation and online
 * sessions into one UserModel. getDownInfo maps down orders into DownModel items. bill and
 * tempRefundMoney forward to operationService, and the refund takes its ID card from the shared
 * real-name session store.
 */
package com.miterix.feature.bill

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.billing.model.mapper.toDownModelList
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.cwdr.model.req.TempRefundMoneyReq
import com.miterix.domain.entity.DownModel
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

class BillViewModel @Inject constructor(
    private val queryService: QueryService,
    operationService: OperationService,
    cwdrRecordService: CwdrRecordService,
    configService: ConfigService,
    sessionStore: RealNameSessionStore,
) : RealNameBaseViewModel<BillUiState, BillUiEvent>(
    operationService = operationService,
    configService = configService,
    cwdrRecordService = cwdrRecordService,
    initialState = BillUiState(),
    sessionStore = sessionStore
) {
    fun getUserData(): LiveData<UserModel> = liveData(Dispatchers.IO) {
        val memberInfoModel = queryService.queryMemberInfo()
        val activateList: List<ActivateSessionInfo>
        val onlineInfo: List<OnlineSessionInfo>
        // The session queries are skipped when isNullOrEmpty is false for cardStatus. Both lists
        // are then left empty, so the later steps fill activationTime, onlineTime and timeOn from
        // card_status.
        if (!isNullOrEmpty(memberInfoModel?.cardStatus)) {
            activateList = emptyList()
            onlineInfo = emptyList()
        } else {
            activateList = queryService.queryActivateInfo()
            onlineInfo = queryService.queryOnlineInfo()
        }

        // When memberInfoModel is null, a newly constructed UserModel is filled in instead.
        var userModel = memberInfoModel?.let { MemberInfoMapper.toUserModel(it) } ?: UserModel()
        if (!isNullOrEmpty(activateList)) {
            // Only the first activation session is read.
            val activate = activateList[0]
            userModel.activationTime = activate.activeTime
            if ((userModel.isMember).not()) {
                // Only non-members take their balance from the deposit, formatted to two decimals.
                // For example, a deposit of 12.5 becomes "12.50元".
                userModel.balance = String.format("%.2f元", activate.deposit)
            }
        } else {
            val cardStatus = userModel.card_status
            // Only card_status -1, 0 and 1 are mapped. A null or any other value shows "暂无".
            userModel.activationTime = when {
                cardStatus != null && cardStatus == -1 -> "暂无"
                cardStatus != null && cardStatus == 0 -> "已激活"
                cardStatus != null && cardStatus == 1 -> "已上机"
                else -> "暂无"
            }
        }
        if (!isNullOrEmpty(onlineInfo)) {
            // An online session updates the model, so member fields and the activation time set
            // above are kept; balance takes the remaining fee.
            onlineInfo[0].run {
                userModel.onlineTime = upTime
                userModel.balance = String.format("%.2f元", remainFee)
                userModel.memberLevel = userLevel
                userModel.billMoney = "$consumeFee"
                // The elapsed time is current epoch seconds minus upTimestamp. For example, 1000 -
                // 400 = 600 seconds, shown as "10分钟". The integer division drops leftover seconds.
                val currentTimeSeconds = System.currentTimeMillis() / 1000
                val diffSeconds = currentTimeSeconds - upTimestamp
                val diffMinutes = diffSeconds / 60
                userModel.timeOn = "${diffMinutes}分钟"
            }
        } else {
            val cardStatus = userModel.card_status
            // Without an online session, only card_status 1 gives "已上机"; every other status shows
            // "暂无".
            userModel.onlineTime = when {
                cardStatus != null && cardStatus == -1 -> "暂无"
                cardStatus != null && cardStatus == 0 -> "暂无"
                cardStatus != null && cardStatus == 1 -> "已上机"
                else -> "暂无"
            }
            // timeOn uses the same mapping as onlineTime above.
            userModel.timeOn = when {
                cardStatus != null && cardStatus == -1 -> "暂无"
                cardStatus != null && cardStatus == 0 -> "暂无"
                cardStatus != null && cardStatus == 1 -> "已上机"
                else -> "暂无"
            }
        }
        // 天波 是否查询绑手机号请求
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            // A null machine config or self-service setting skips the query, and so does any
            // boundPhone value other than "0".
            val machineConf = MainDataModel.mainData.machineConfModel
            val boundPhoneStatus = machineConf?.selfServiceSet?.boundPhone
            if (boundPhoneStatus == "0") {
                queryService.queryMemberNeedBindPhone()
            }
        }
        // This happens after all queries, so observers get one fully assembled model.
        emit(userModel)
    }

    fun getDownInfo(): LiveData<List<DownModel>?> = liveData(Dispatchers.IO) {
        val downOrderInfo = queryService.queryDownInfo()
        // A null down-order result is emitted as a null list rather than an empty one.
        val downModelList = downOrderInfo?.toDownModelList()
        emit(downModelList)
    }

    fun bill(): LiveData<String?> = liveData(Dispatchers.IO) {
        emit(operationService.bill())
    }

    fun tempRefundMoney(refundMoney: String, orderId: String): LiveData<String?> =
        liveData(Dispatchers.IO) {
            // The ID card comes from the current real-name session. If it is absent, an empty
            // string is sent.
            val idCardPlain = sessionStore.current.idCardPlain
            // The request takes the ID card, orderId, then refundMoney, which is not the order of
            // this method's parameters.
            val tempRefundMoneyReq = TempRefundMoneyReq(idCardPlain ?: "", orderId, refundMoney)
            val result = operationService.tempRefundMoney(tempRefundMoneyReq)
            emit(result)
        }
}
