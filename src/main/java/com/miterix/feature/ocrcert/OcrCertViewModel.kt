/*
 * Builds a member summary and runs a passport-reader poll, each as LiveData computed on the IO
 * dispatcher. getUserData merges three queries into one UserModel: member info, then the
 * activation record, then the in-transit record, where later sources overwrite balance and other
 * fields. queryPassportReaderResult checks the reader, starts one read, then polls once a second
 * up to a cap. Progress goes to the caller on the main thread, and reader failures go out as
 * events through the base class.
 */
package com.miterix.feature.ocrcert

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.UserModel
import com.miterix.domain.hardware.passport.PassportResult
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext

class OcrCertViewModel @Inject constructor(
    private val queryService: QueryService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    operationService: OperationService,
    configService: ConfigService,
) : RealNameBaseViewModel<OcrCertUiState, OcrCertUiEvent>(
    operationService,
    configService,
    cwdrRecordService,
    OcrCertUiState(),
    sessionStore
) {
    /**
     * Each poll is followed by a one-second delay, so the poll gives up after about 20 seconds.
     */
    private val maxPassportStatusReadTimes = 20

    fun getUserData(): LiveData<UserModel> = liveData(Dispatchers.IO) {
        var userData: UserModel = UserModel()
        //查询会员信息
        val data = queryService.queryMemberInfo()
        //无会员数据时使用空的用户信息
        if (data != null) {
            userData = MemberInfoMapper.toUserModel(data)
        }
        //查询已激活旅客端硬件信息
        val listData = queryService.queryActivateInfo()
        //查询在途旅客端硬件信息
        val onlineList = queryService.queryOnlineInfo()
        //有激活数据时取第一条
        if (!listData.isNullOrEmpty()) {
            val bean = listData[0]
            userData.activationTime = bean.activeTime
            //非会员时显示激活信息里的余额
            if (!userData.isMember) {
                // Dividing by 1.0f turns deposit into a float for %.2f, so a deposit of 1250 shows
                // as "1250.00元".
                userData.balance = String.format("%.2f元", bean.deposit / 1.0f)
            }
        } else {
            // With no activation record, card_status 0 or 1 picks a fixed label and any other
            // value falls to "暂无".
            userData.activationTime = when (userData.card_status) {
                0 -> "已激活"
                1 -> "已上机"
                else -> "暂无"
            }
        }
        if (!onlineList.isNullOrEmpty()) {
            // An in-transit record updates the model gathered above, keeping member data and
            // activation time; balance takes the remaining fee.
            val bean = onlineList[0]
            userData.onlineTime = bean.upTime
            userData.balance = String.format("%.2f元", bean.remainFee / 1.0f)
            userData.memberLevel = bean.userLevel
            userData.billMoney = bean.consumeFee.toString()
            // upTimestamp is compared in epoch seconds, and integer division truncates, so 150
            // elapsed seconds shows as "2分钟".
            userData.timeOn = ((System.currentTimeMillis() / 1000 - bean.upTimestamp) / 60).toString() + "分钟"
        } else {
            userData.onlineTime = if (userData.card_status == 1) "已上机" else "暂无"
            userData.timeOn = if (userData.card_status == 1) "已上机" else "暂无"
        }
        // This call runs only for the TIAN_BO vendor when boundPhone is "0", and its return value
        // is not used here.
        if (currentVendor == AuditRealNameVendor.TIAN_BO && "0" == MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone) {
            queryService.queryMemberNeedBindPhone()
        }
        // There is a single emit, so observers get nothing until every query above has returned.
        emit(userData)
    }

    fun getOCRMiniQr() = liveData(Dispatchers.IO) {
        val data = queryService.queryOCRMiniQr()
        emit(data)
    }

    // The poll lives as long as its observer (the page's view): no grace period once the page stops, as onUpdate
    // touches the page's views.
    fun queryPassportReaderResult(onUpdate: (progress: String?) -> Unit) = liveData(Dispatchers.IO, 0L) {
        val readerStatus = queryService.getPassportReaderStatus()
        // A null status also fails this check, because null?.first is not 0, and the event then
        // carries null.
        if (readerStatus?.first != 0) {
            trySendEvent(OcrCertUiEvent.PassportReaderNotInit(readerStatus?.second))
            return@liveData
        }
        queryService.passportReadOnce()
        var result: PassportResult? = null
        var count = 0
        // The loop stops on success, on readState "done", or after 20 queries. The first pass has
        // no result yet, so each onUpdate reports the state from the previous query.
        while (result?.success() != true && result?.readState != "done" && count < maxPassportStatusReadTimes) {
            //显示 扫描/读取 进度
            result?.let { result ->
                withContext(Dispatchers.Main) {
                    onUpdate.invoke(result.readState)
                }
            }
            result = queryService.queryPassportReaderResult()
            count++
            delay(1000)
        }
        // After the cap, this emits the last unfinished result, which may be null.
        emit(result)
    }
}
