/*
 * Serves the self-service shopping screen through public functions that each return a new
 * LiveData. Each block runs on Dispatchers.IO once the LiveData is observed, calls the query or
 * operation service, and emits one result. getUserData merges member, activation and
 * online-session queries into one UserModel, with later sources overwriting earlier fields.
 * Session state and real-name vendor handling come from RealNameBaseViewModel, which receives the
 * injected services and an initial ShoppingUiState.
 */
package com.miterix.feature.shopping

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.billing.model.query.ActivateSessionInfo
import com.miterix.domain.billing.model.query.OnlineSessionInfo
import com.miterix.domain.cwdr.model.rsp.CwdrSelfServiceShoppingGoodsRsp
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

class ShoppingViewModel @Inject constructor(
    private val queryService: QueryService,
    operationService: OperationService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    configService: ConfigService
) : RealNameBaseViewModel<ShoppingUiState, ShoppingUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    ShoppingUiState(),
    sessionStore
) {
    /**
     * Mutable holder for the selected goods, starting empty; genOrder uses its own parameter
     * rather than this field.
     */
    var goodsList: List<CwdrSelfServiceShoppingGoodsRsp> = arrayListOf()

    fun getUserData(): LiveData<UserModel> = liveData(Dispatchers.IO) {
        val memberInfo = queryService.queryMemberInfo()
        val activateInfo: List<ActivateSessionInfo> =
            queryService.queryActivateInfo()
        val onlineSessionInfo: List<OnlineSessionInfo> =
            queryService.queryOnlineInfo()

        // With no member info, a default UserModel is the base, so the later steps can still fill
        // in activation and session fields.
        var userModel = memberInfo?.let { MemberInfoMapper.toUserModel(memberInfo) } ?: UserModel()
        if (!activateInfo.isNullOrEmpty()) {
            // Only the first activation record is read.
            val it = activateInfo[0]
            userModel.activationTime = it.activeTime
            // Members keep the balance from the mapper, while non-members show the deposit to two
            // decimals, e.g. a deposit of 12.5 becomes "12.50元".
            if (!userModel.isMember) userModel.balance = String.format("%.2f元", it.deposit)
        }
        if (!onlineSessionInfo.isNullOrEmpty()) {
            // An online session updates the model, keeping member and activation fields set
            // above; balance takes the remaining fee.
            val it = onlineSessionInfo[0]
            userModel.onlineTime = it.upTime
            userModel.balance = String.format("%.2f元", it.remainFee)
            userModel.memberLevel = it.userLevel
            userModel.billMoney = it.consumeFee.toString()
            // Minutes since the session began, with the current time converted to seconds first;
            // for example, 600 seconds elapsed gives "10分钟".
            userModel.timeOn = ((System.currentTimeMillis() / 1000 - it.upTimestamp) / 60).toString() + "分钟"
        }
        // 天铂实名，会员没有绑定手机号
        if (currentVendor == AuditRealNameVendor.TIAN_BO
            && MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone == "0"
        ) {
            queryService.queryMemberNeedBindPhone()
        }
        // Emits once, after every query has finished, so observers never see a partly filled
        // model.
        emit(userModel)
    }

    fun addGoodsByCode(code: String) = liveData(Dispatchers.IO) {
        // Each call builds a new LiveData, so each returned instance runs its own add request for
        // the given code when observed.
        val goodsOrder = operationService.addGoodsByCode(code);
        emit(goodsOrder)
    }

    fun genOrder(goodsList: List<CwdrSelfServiceShoppingGoodsRsp>): LiveData<String> =
        liveData(Dispatchers.IO) {
            // The goods list is passed straight to the query service, and the order id it returns
            // is emitted.
            val orderId = queryService.selfShoppingGenOrder(goodsList)
            emit(orderId)
        }
}
