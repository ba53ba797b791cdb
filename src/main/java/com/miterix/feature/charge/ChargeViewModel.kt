/*
 * Backs the charge screen: it loads user and account info, activates cards, loads and sorts charge
 * packages, requests charge QR codes, and reports recharge results. All public methods except
 * deactivateTempCard return a liveData block on Dispatchers.IO that emits exactly one value once
 * it is observed. deactivateTempCard instead launches in viewModelScope and emits nothing. Request
 * fields are read from sessionStore.current, which the subclass passes to the base class, and from
 * the global MainDataModel.mainData. Callers must fill the session before calling, or the requests
 * fall back to defaults.
 */
package com.miterix.feature.charge

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import androidx.lifecycle.viewModelScope

import com.google.gson.reflect.TypeToken
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.globalGson
import com.valvora.sikcore.extension.isNullOrEmpty
import com.valvora.sikcore.extension.toJson
import com.tencent.mmkv.MMKV
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.mapper.MemberInfoMapper
import com.miterix.domain.cwdr.model.req.CwdrCardRechargeRetReq
import com.miterix.domain.cwdr.model.req.CwdrChargeQrReq
import com.miterix.domain.cwdr.model.rsp.CwdrChargeQrRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp
import com.miterix.domain.entity.ChargeItemModel
import com.miterix.domain.entity.ChargePackageModel
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.RechargeMoneyEntity
import com.miterix.domain.entity.UserModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.shared.utils.md5Hex
import com.miterix.ui_base.realname.RealNameBaseViewModel
import com.miterix.ui_base.utils.log.LogUtils

import java.net.URLEncoder

import javax.inject.Inject

import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * 充值页 ViewModel，继承自 [RealNameBaseViewModel] 管理充值相关状态和操作。
 *
 * 负责用户信息查询、激活、充值套餐加载、充值二维码获取以及充值请求。
 *
 * @property queryService 查询服务
 * @property operationService 操作服务
 * @property cwdrRecordService 充值记录服务
 * @property sessionStore 实名会话共享 Store
 * @property configService 配置服务
 */
class ChargeViewModel @Inject constructor(
    val queryService: QueryService,
    operationService: OperationService,
    cwdrRecordService: CwdrRecordService,
    sessionStore: RealNameSessionStore,
    configService: ConfigService,
) : RealNameBaseViewModel<ChargeUiState, ChargeUiEvent>(
    operationService = operationService,
    configService = configService,
    cwdrRecordService = cwdrRecordService,
    initialState = ChargeUiState(),
    sessionStore = sessionStore,
) {

    /**
     * 获取用户基本信息及账户信息
     */
    fun getUserData(): LiveData<UserModel> = liveData(Dispatchers.IO) {
        // The three queries run one after another on the IO dispatcher before the model is built,
        // so the model reflects all three results.
        var model: UserModel
        //查询会员信息
        val mInfo = queryService.queryMemberInfo()
        //查询激活信息
        val activateList = queryService.queryActivateInfo()
        //查询上机信息
        val onlineList = queryService.queryOnlineInfo()

        // A null member-info result gives a default UserModel, so the steps below always have a
        // model to fill.
        model = mInfo?.let { MemberInfoMapper.toUserModel(it) } ?: UserModel()
        // Only the first activation record is used. For a non-member its deposit becomes the
        // balance with two decimals, e.g. 12.5 gives "12.50元".
        if (!activateList.isNullOrEmpty()) {
            val firstActivateInfo = activateList[0]
            model.activationTime = firstActivateInfo.activeTime
            if (!model.isMember) {
                model.balance = String.format("%.2f元", firstActivateInfo.deposit)
            }
        } else {
            // With no activation records, the activation text comes from card_status: 0 gives
            // activated, 1 gives online, and any other value gives none.
            model.activationTime = when (model.card_status) {
                0 -> "已激活"
                1 -> "已上机"
                else -> "暂无"
            }
        }
        if (!onlineList.isNullOrEmpty()) {
            // A non-empty online list updates the model above, keeping member data and activation
            // time; balance takes the remaining fee. Only the first online record is used.
            val firstOnlineInfo = onlineList[0]
            model.onlineTime = firstOnlineInfo.upTime
            model.balance = String.format("%.2f元", firstOnlineInfo.remainFee)
            model.memberLevel = firstOnlineInfo.userLevel
            model.billMoney = firstOnlineInfo.consumeFee.toString()
            // upTimestamp is subtracted from the current time in seconds, and the difference is
            // divided by 60. For example, with a Long timestamp, 150 seconds elapsed gives 150/60
            // = 2, shown as "2分钟".
            model.timeOn =
                "${(System.currentTimeMillis() / 1000 - firstOnlineInfo.upTimestamp) / 60}分钟"
        } else {
            // When there is no online record, card_status 1 still marks both onlineTime and timeOn
            // as online. Any other status marks both as none.
            model.onlineTime = if (model.card_status == 1) "已上机" else "暂无"
            model.timeOn = if (model.card_status == 1) "已上机" else "暂无"
        }
        //天波流程下查询是否需要绑定手机号
        if (currentVendor == AuditRealNameVendor.TIAN_BO) {
            // needPhone is true only when boundPhone equals "0". A null at any step of the config
            // chain gives false, so no query is made.
            val needPhone =
                MainDataModel.mainData.machineConfModel?.selfServiceSet?.boundPhone?.let { it == "0" }
                    ?: false
            if (needPhone) {
                // The return value of this query is not used here.
                queryService.queryMemberNeedBindPhone()
            }
        }
        // The single emission happens only after every query above has finished.
        this.emit(model)
    }

    /**
     * 激活卡片信息
     */
    fun postActiveCardInfo(): LiveData<String?> = liveData(Dispatchers.IO) {
        // Missing text fields are sent as empty strings, and the id type falls back to code 1.
        // memFlag is 0 for members and 1 otherwise.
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
            memFlag = if (sessionStore.current.isMember) 0 else 1,
            memLevel = sessionStore.current.memberInfo?.memberLevel,
        )
        // The service's string response is emitted unchanged, including null.
        this.emit(operationService.postActiveCardInfo(req))
    }

    /**
     * 确认激活
     */
    fun confirmActive(): LiveData<ConfirmActivateRsp?> = liveData(Dispatchers.IO) {
        // The global main data is read once into mData. The confirmType and cashierConfirm fields
        // below come from it.
        val mData = MainDataModel.mainData
        // isFix is true when fixedId is null or empty. It drives feeType: a missing fixedId gives
        // 0, and something like "A1" gives 1.
        val isFix = (sessionStore.current.fixedId).isNullOrEmpty()
        val isStopFee =
            if (sessionStore.current.isMember) {
                // Members get 0 when fixedId is null. Otherwise they get 1 only if the first store
                // config returns "0". Non-members always get 1. An empty but non-null fixedId
                // still reads the store config; a null or empty list gives 0.
                if (sessionStore.current.fixedId == null) 0L else if ("0" == MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee) 1L else 0L
            } else 1L

        // cardInputType is 17 only for OpenCardCertMode.NORMAL and 21 for any other mode.
        // confirmType and cashierConfirm both copy isTollShowConfirm from the first store config,
        // and fall back to -1 when the list is null or empty.
        val req = ConfirmActivateReq(
            username = sessionStore.current.namePlain ?: "",
            idNo = sessionStore.current.idCardPlain ?: "",
            phone = sessionStore.current.phone,
            idType = (sessionStore.current.certType?: IdType.ID_CARD).code,
            memberLevel = sessionStore.current.memberInfo?.memberLevel ?: "",
            phoneNumber = sessionStore.current.phone,
            comType = 0L,
            payType = isStopFee,
            feeType = if (isFix) 0 else 1,
            areaDesc = sessionStore.current.areaDesc,
            fixedId = sessionStore.current.fixedId,
            depositFee = sessionStore.current.depositFee,
            idPhoto = sessionStore.current.idPhotoBase64,
            realPhoto = sessionStore.current.livePhotoBase64,
            nation = sessionStore.current.nation ?: "",
            cardInputType = if (sessionStore.current.openCardCertMode == OpenCardCertMode.NORMAL) 17 else 21,
            confirmType = mData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
            cashierConfirm = mData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
        )
        // The service response is emitted as is and may be null.
        emit(operationService.confirmActive(req))
    }

    /**
     * 获取充值二维码
     */
    fun getChargeQr(
        ruleId: String,
        style: String,
        amount: Double?,
        reward: Double?,
        tempDataJson: String,
        payCode: String? = null
    ): LiveData<CwdrChargeQrRsp?> =
        liveData(Dispatchers.IO) {
            // The new-member intent takes precedence for both cardType and type. With
            // NEW_MEMBER_CHARGE, cardType is "first" and type is "custom" even for members.
            // Otherwise non-members get "temp", members get "member", and type repeats style.
            val req = CwdrChargeQrReq(
                amount = amount,
                authCode = payCode,
                idCard = sessionStore.current.idCardPlain ?: "",
                cardType = when {
                    // The intent is read with peek() here and again for type.
                    sessionStore.current.userSubIntent.peek() == UserSubIntent.NEW_MEMBER_CHARGE -> "first"
                    !sessionStore.current.isMember -> "temp"
                    else -> "member"
                },
                data = URLEncoder.encode(tempDataJson, "utf-8"),
                name = sessionStore.current.namePlain ?: "",
                reward = reward,
                ruleId = ruleId,
                style = style,
                type = if (sessionStore.current.userSubIntent.peek() == UserSubIntent.NEW_MEMBER_CHARGE) {"custom"} else style
            )
            // The service response is emitted unchanged, and a null result reaches the observer as
            // null.
            val postMirrorKey = queryService.getChargeQr(req)
            emit(postMirrorKey)
        }

    /**
     * 充值完成，更新充值结果状态
     */
    fun uptCardRechargeRet(cwdrCardRechargeRetReq: CwdrCardRechargeRetReq): LiveData<Boolean> =
        liveData(Dispatchers.IO) {
            // The call's return value is not checked. True is emitted whenever the call returns.
            operationService.uptCardRechargeRet(cwdrCardRechargeRetReq)
            emit(true)
        }

    /**
     * Writes off the card identified by cardCode and emits the service response unchanged,
     * possibly null.
     */
    fun writeOffCard(cardCode: String): LiveData<CwdrWriteOffCardRsp?> =
        liveData(Dispatchers.IO) {
            this.emit(operationService.writeOffCard(cardCode))
        }

    /**
     * Delegates to rechargeMoneyInner from the base class, unpacking amount, reward, orderId and
     * payFrom from the entity. The result string is emitted as is.
     */
    fun rechargeMoney(rechargeMoneyEntity: RechargeMoneyEntity): LiveData<String?> =
        liveData(Dispatchers.IO) {
            val result: String? = rechargeMoneyInner(
                rechargeMoneyEntity.amount,
                rechargeMoneyEntity.reward,
                rechargeMoneyEntity.orderId,
                rechargeMoneyEntity.payFrom
            )
            this.emit(result)
        }

    fun getQDDChargePackage(): LiveData<List<ChargePackageModel>> =
        liveData(Dispatchers.IO) {
            // Without member info, the package query receives an empty member level.
            val chargeList =
                queryService.queryQDDChargePackage(sessionStore.current.memberInfo?.memberLevel ?: "")
            // Lists of two or more items are sorted in place, ascending by rechargeMoney, through
            // a cast to MutableList. For example, 50, 20, 100 becomes 20, 50, 100.
            if (chargeList.size > 1) {
                (chargeList as MutableList).sortBy { it.rechargeMoney }
            }
            // The log is written after sorting, so it shows the order observers receive.
            ALog.i("充值规则:${chargeList.toJson()}")
            this.emit(chargeList)
        }

    fun getCwdrChargePackage(): LiveData<ChargePackageModel> =
        liveData(Dispatchers.IO) {
            // Each of the four package lists is sorted ascending by rechargeMoney in place, and
            // only when it holds more than one entry. The same object is then emitted.
            val chargeList = queryService.queryCwdrChargePackage()

            // recharges may be null, so it is checked before the cast and sort. The other three
            // lists are sorted directly.
            if (null != chargeList.recharges && chargeList.recharges!!.size > 1) {
                (chargeList.recharges!! as MutableList).sortBy { it.rechargeMoney }
            }
            if (chargeList.memberChargeList.size > 1) {
                chargeList.memberChargeList.sortBy { it.rechargeMoney }
            }
            if (chargeList.tempChargeList.size > 1) {
                chargeList.tempChargeList.sortBy { it.rechargeMoney }
            }
            if (chargeList.firstChargeList.size > 1) {
                chargeList.firstChargeList.sortBy { it.rechargeMoney }
            }
            ALog.i("充值规则:${chargeList.toJson()}")
            this.emit(chargeList)
        }

    /**
     * 结清上次的临时充值卡
     */
    fun deactivateTempCard() {
        // Fire-and-forget: nothing is returned to the caller, and the work runs on the IO
        // dispatcher.
        viewModelScope.launch(Dispatchers.IO) {
            //获取临时账单
            val md5 = (sessionStore.current.idCardPlain ?: "").md5Hex()
            val kv = MMKV.defaultMMKV()
            // A missing entry yields "[]", which Gson parses into an empty list.
            val listJson = kv.decodeString(md5, "[]") as String
            val tempRuleList = globalGson.fromJson<List<ChargeItemModel>>(
                listJson,
                object : TypeToken<List<ChargeItemModel>>() {}.type
            )
            //按充值时间排序
            val systemBill = tempRuleList.sortedBy { it.chargeTime }
            LogUtils.d(
                "充值规则选择界面结账",
                "当前用户充值了${tempRuleList.size}单"
            )
            // bill() is called only when no stored records exist. Stored "[]" triggers billing,
            // while a single record skips it.
            if (systemBill.isEmpty()) {
                //结账
                operationService.bill()
            }
        }
    }
}
