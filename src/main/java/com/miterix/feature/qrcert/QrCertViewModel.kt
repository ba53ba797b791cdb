/*
 * Assembles a UserModel for the QR-cert screen from member, activation and online records queried
 * on the IO dispatcher, and forwards QR activation requests to OperationService. The model starts
 * from the mapped member record. The first activation record then fills the activation time, and
 * the first online record fills the balance and online details. When either list is empty,
 * card_status picks fallback text. Both results are exposed as LiveData that emit once.
 */
package com.miterix.feature.qrcert

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.qr.QrActivateReq
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.QRModel
import com.miterix.domain.entity.UserModel
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

class QrCertViewModel @Inject constructor(
    private val queryService: QueryService,
    operationService: OperationService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    configService: ConfigService
) : RealNameBaseViewModel<QrCertUiState, QrCertUiEvent>(operationService, configService, cwdrRecordService, QrCertUiState(), sessionStore) {
    /**
     * Each read of this property builds a fresh liveData block, so every access reruns all of the
     * queries below.
     */
    val userData: LiveData<UserModel>
        get() = liveData(context = Dispatchers.IO) {
        var userModel: UserModel? = null
        val dbuser =  queryService.queryMemberInfo()
        val activationList = queryService.queryActivateInfo()
        val onlineList = queryService.queryOnlineInfo()
        // A missing member row yields a default UserModel, so later steps always write to a
        // non-null model.
        userModel = dbuser?.let { MemberInfoMapper.toUserModel(it) } ?: UserModel()



        //是否开户
        if (!isNullOrEmpty(activationList)) {
            // Only the first activation record is used. The `!!` holds because emptiness was
            // checked just above.
            val activation =  activationList!![0]
            userModel.activationTime = activation.activeTime
            if (!userModel.isMember) {
                // Only non-members take the balance from the deposit, so a deposit of 12.5 gives
                // "12.50元".
                userModel.balance = String.format("%.2f元",activation.deposit)
            }
        } else {
            // Without activation data, card_status 0 and 1 get their own labels, while -1, any
            // other value or null give "暂无".
            if (userModel.card_status == null) {
                userModel.activationTime = "暂无"
            } else {
                userModel.activationTime = when (userModel.card_status) {
                    0 -> "已激活"
                    1 -> "已上机"
                    -1 -> "暂无"
                    else -> "暂无"
                }
            }
        }
        //是否上网  优先后台数据
        if (!isNullOrEmpty(onlineList)) {
            // The online branch updates the model, so the fields set above are kept except balance.
            // upTimestamp is treated as epoch seconds and the minutes are floored, so 150 s gives
            // "2分钟".
            val online =  onlineList!![0]
            //上机时间
            userModel.onlineTime = online.upTime
            //用户剩余余额
            userModel.balance = String.format("%.2f元",online.remainFee)
            //用户等级
            userModel.memberLevel = online.userLevel
            //消费金钱
            userModel.billMoney = online.consumeFee.toString()
            //上几分钟
            userModel.timeOn = ((System.currentTimeMillis() / 1000 - online.upTimestamp)/60).toString()+"分钟"
        } else {
            // Without an online record, both fields read "已上机" only when card_status is 1,
            // otherwise "暂无".
            if (userModel.card_status == null) {
                userModel.onlineTime = "暂无"
                userModel.timeOn = "暂无"
            } else {
                userModel.onlineTime = if (userModel.card_status == 1) "已上机" else "暂无"
                userModel.timeOn = if (userModel.card_status == 1) "已上机" else "暂无"
            }
        }



        // For the TIAN_BO vendor, the bound-phone setting is read from the shared MainDataModel.
        // When it equals "0", queryMemberNeedBindPhone is called only for its effect, and its
        // result is ignored here.
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            val vos =  MainDataModel.mainData.machineConfModel
            val boundPhone = vos?.selfServiceSet?.boundPhone
            if ("0" == boundPhone) {
                queryService.queryMemberNeedBindPhone()
            }
        }

        // A single emit, so observers get the model only after all queries and branches finish.
        emit(userModel)
    }


    /**
     * Each call starts a new IO block and emits the one response, so calling it twice sends two
     * requests.
     */
    fun qrActiveRequest(qrActivateReq: QrActivateReq): LiveData<QRModel> = liveData(context = Dispatchers.IO) {
        val activeRes =  operationService.qrActiveRequest(qrActivateReq)
        emit(activeRes)
    }


}
