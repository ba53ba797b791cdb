/*
 * Drives the write-off card screen for a real-name session. It loads the write-off card types,
 * sends the cancel-card request, and then runs either a plain recharge or new-member registration
 * followed by a recharge. For online charging it also runs card activation and confirmation. Every
 * public method returns a LiveData whose block runs once on the IO dispatcher and emits one
 * result. Requests are built from the identity data held in sessionStore.current and from the
 * first entry of MainDataModel.mainData.storeConfList. Member-creation and charge helpers return
 * null on success and a message string on failure, and callers stop at the first non-null message.
 */
package com.miterix.feature.writeoff.card

import androidx.lifecycle.LiveData
import androidx.lifecycle.liveData
import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.cwdr.model.req.CwdrCancelCardReq
import com.miterix.domain.cwdr.model.req.CwdrCardRechargeRetReq
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardTypeRsp
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.OpenCardWithTimeItemModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.feature.update.member.UpdateMemberUiEvent
import com.miterix.feature.update.member.UpdateMemberUiState
import com.miterix.service.ConfigService
import com.miterix.service.CwdrRecordService
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.ui_base.realname.RealNameBaseViewModel
import com.miterix.ui_base.utils.encrypt.logEncrypt
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers

/**
 * Takes the shared services and session store through injection and passes them to
 * RealNameBaseViewModel with a fresh UpdateMemberUiState, so operationService and sessionStore
 * used below are the base class's copies.
 */
internal class WriteOffCardViewModel @Inject constructor(
    operationService: OperationService,
    private val queryService: QueryService,
    sessionStore: RealNameSessionStore,
    cwdrRecordService: CwdrRecordService,
    configService: ConfigService,
) : RealNameBaseViewModel<UpdateMemberUiState, UpdateMemberUiEvent>(
    operationService, configService, cwdrRecordService, UpdateMemberUiState(), sessionStore
) {
    fun getWriteOffCardData(): LiveData<List<CwdrWriteOffCardTypeRsp>?> {
        return liveData(Dispatchers.IO) {
            // The query's result is emitted as it comes back, null included, so observers must
            // handle a null list.
            val res = queryService.queryCwdrWriteOffCardTypes()
            emit(res)
        }
    }

    /**
     * Emits whatever the cancel call returns; the Pair's first part is the cancel response and the
     * second a message, as the service supplies them.
     */
    fun cancelWriteOffCard(
        openCardWithTimeItemModel: OpenCardWithTimeItemModel?,
        optType: String,
        type: String,
        code: String
    ): LiveData<Pair<CwdrCancelCardRsp?, String?>> {
        return liveData(Dispatchers.IO) {
            val req = CwdrCancelCardReq()
            // A timed-card item marks the request fixed = "1" and carries its area and id; without
            // one the request is sent as fixed = "2" with no fixed fields.
            if (null != openCardWithTimeItemModel) {
                req.fixedArea = openCardWithTimeItemModel.area
                req.fixedId = openCardWithTimeItemModel.id
                req.fixed = "1"
            } else {
                req.fixed = "2"
            }
            // A missing plain ID number or name is replaced by an empty string before logEncrypt,
            // so the encrypted fields are always set.
            req.idCardEnc = (sessionStore.current.idCardPlain ?: "").logEncrypt()
            req.nameEnc = (sessionStore.current.namePlain ?: "").logEncrypt()
            // temp is 1 for a non-member session and 2 for an existing member.
            req.temp = if (!sessionStore.current.isMember) 1 else 2
            req.cardType = type
            req.optType = optType
            req.code = code
            // The same scanned code fills both code and codeUrl.
            req.codeUrl = code
            val result = operationService.cancelWriteOffCard(req)
            emit(result)
        }
    }

    /**
     * 充值金额（结果出来后需要调记录接口）
     */
    fun rechargeMoney(cwdrCancelCardRsp: CwdrCancelCardRsp): LiveData<String?> {
        // The recharge result is only logged here; the status report that follows is built from
        // fixed values (0, the success text, the order id) and is sent before the result is
        // emitted.
        return liveData(Dispatchers.IO) {
            val result = rechargeMoneyInner(
                cwdrCancelCardRsp.principal,
                cwdrCancelCardRsp.reward,
                cwdrCancelCardRsp.orderId,
                cwdrCancelCardRsp.payFrom
            )
            ALog.i("充值结果", result.toString())
            // 充值状态
            val req = CwdrCardRechargeRetReq(0, "充值成功", cwdrCancelCardRsp.orderId)

            operationService.uptCardRechargeRet(req)
            emit(result)
        }
    }

    /**
     * 新会员登记
     */
    fun newMemberCharge(cwdrCancelCardRsp: CwdrCancelCardRsp): LiveData<String?> {
        return liveData(Dispatchers.IO) {
            val levelCode = queryService.queryMemberBaseLevel()
            // The last argument is isTollShowConfirm as an int plus one; for example "-1" or a
            // missing entry gives 0, and "1" gives 2.
            val createReq = MemberCreateReq(
                sessionStore.current.namePlain ?: "",
                null,
                sessionStore.current.idCardPlain ?: "",
                (sessionStore.current.certType ?: IdType.ID_CARD).code,
                null,
                levelCode,
                (MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt()
                    ?: -1) + 1,
            )
            val memberResult = operationService.memberCreate(createReq)
            // A non-null result from member creation is the failure message, so it is emitted and
            // no recharge is attempted.
            if (null != memberResult) {
                emit(memberResult)
                return@liveData
            }
            val result = rechargeMoneyInner(
                cwdrCancelCardRsp.principal,
                cwdrCancelCardRsp.reward,
                cwdrCancelCardRsp.orderId,
                cwdrCancelCardRsp.payFrom
            )
            ALog.i("充值结果", result.toString())
            // 充值状态
            val req = CwdrCardRechargeRetReq(0, "充值成功", cwdrCancelCardRsp.orderId)

            operationService.uptCardRechargeRet(req)
            emit(result)
        }
    }

    /**
     * Emits Pair(message, needsPhoneBinding); a null message with false means success, and true
     * means the UI must go through phone binding.
     */
    fun onlineCharge(
        cwdrCancelCardRsp: CwdrCancelCardRsp,
        fee: Double
    ): LiveData<Pair<String?, Boolean>> {
        return liveData(Dispatchers.IO) {
            // Any mode other than NORMAL skips postActiveCardInfo and goes straight to
            // confirmation.
            if (sessionStore.current.openCardCertMode != OpenCardCertMode.NORMAL) {
                // The deposit fee is stored in the session first because confirmActive reads it
                // from there into depositFee.
                sessionStore.setDepositFee(fee)
                val confirmRsp = confirmActive()
                if (!confirmRsp.success) {
                    // For phone binding the bind code and this cancel response are kept in the
                    // session so the flow can resume after binding.
                    if (confirmRsp.needBindPhone) {
                        sessionStore.updateBindPhoneCode(confirmRsp.bindPhoneCode)
                        sessionStore.updateBindPhoneCancelCardRsp(cwdrCancelCardRsp)
                        emit(Pair(null, true))
                        return@liveData
                    }
                    emit(Pair(confirmRsp.errorMsg, false))
                    return@liveData
                }
                // Requires storeConfList to be non-null with at least one entry. Any
                // isTollShowConfirm other than "-1" means the cashier must still confirm, so the
                // message reports waiting rather than success.
                val msg = if ("-1" != MainDataModel.mainData.storeConfList!![0].isTollShowConfirm) {
                    "刷脸开卡信息提交成功等待吧台确认"
                } else {
                    "刷脸开卡成功"
                }
                //这里记录刷脸开卡成功
                uploadNoCertPayResultInner("开卡成功", msg)
                // With cashier confirmation pending, or no recharge needed, the flow ends here
                // without a member or recharge step.
                if ("-1" != MainDataModel.mainData.storeConfList!![0].isTollShowConfirm || !cwdrCancelCardRsp.isNeedRecharge) {
                    emit(Pair(confirmRsp.errorMsg, false))
                    return@liveData
                }
                //进行新会员登记
                val memberRet = memberCreate()
                if (null != memberRet) {
                    emit(Pair(memberRet, false))
                    return@liveData
                }

                // billingCharge makes its own member-creation call before it recharges, and it
                // sends a status report of its own.
                val chargeResult = billingCharge(cwdrCancelCardRsp)
                ALog.i("充值结果", chargeResult.toString())
                // 充值状态
                val req = CwdrCardRechargeRetReq(0, "充值成功", cwdrCancelCardRsp.orderId)
                operationService.uptCardRechargeRet(req)
                // billingCharge returns null after recharging or a member-creation message, so an
                // empty result is reported as success.
                if (chargeResult.isNullOrEmpty()) {
                    emit(Pair(null, false))
                } else {
                    emit(Pair(chargeResult, false))
                }
            } else {
                //开卡接口
                val cardRsp = postActiveCardInfo()
                // A non-empty string from the activation call is its error message and stops the
                // flow before confirmation.
                if (!cardRsp.isNullOrEmpty()) {
                    emit(Pair(cardRsp, false))
                    return@liveData
                }
                // As in the other branch, the fee must be in the session before confirmActive
                // builds its request.
                sessionStore.setDepositFee(fee)
                val confirmRsp = confirmActive()
                // This branch handles the response as a failure when the isNullOrEmpty extension
                // returns false for it; otherwise the flow moves on to the recharge check.
                if (!confirmRsp.isNullOrEmpty()) {
                    if (confirmRsp.needBindPhone) {
                        sessionStore.updateBindPhoneCode(confirmRsp.bindPhoneCode)
                        sessionStore.updateBindPhoneCancelCardRsp(cwdrCancelCardRsp)
                        emit(Pair(null, true))
                        return@liveData
                    }
                    emit(Pair(confirmRsp.errorMsg, false))
                    return@liveData
                } else {
                    // Same stop rule as above: cashier confirmation pending or no recharge needed
                    // ends the flow with success and no charge.
                    if ("-1" != MainDataModel.mainData.storeConfList!![0].isTollShowConfirm || !cwdrCancelCardRsp.isNeedRecharge) {
                        emit(Pair(null, false))
                        return@liveData
                    }
                    val chargeResult = billingCharge(cwdrCancelCardRsp)
                    ALog.i("充值结果", chargeResult.toString())
                    // 充值状态
                    val req = CwdrCardRechargeRetReq(0, "充值成功", cwdrCancelCardRsp.orderId)
                    operationService.uptCardRechargeRet(req)
                    if (chargeResult.isNullOrEmpty()) {
                        emit(Pair(null, false))
                    } else {
                        emit(Pair(chargeResult, false))
                    }
                }
            }
        }
    }

    /**
     * Reads the base member level, then builds the same MemberCreateReq as newMemberCharge; a
     * non-null return is the failure message.
     */
    private suspend fun memberCreate(): String? {
        val levelCode = queryService.queryMemberBaseLevel()
        val createReq = MemberCreateReq(
            sessionStore.current.namePlain ?: "",
            null,
            sessionStore.current.idCardPlain ?: "",
            (sessionStore.current.certType ?: IdType.ID_CARD).code,
            null,
            levelCode,
            (MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1) + 1,
        )
        val memberResult = operationService.memberCreate(createReq)
        return memberResult
    }

    /**
     * Returns the member-creation message if that step fails; otherwise it recharges, sends the
     * status report and returns null, without looking at the recharge result.
     */
    private suspend fun billingCharge(cwdrCancelCardRsp: CwdrCancelCardRsp): String? {
        //进行新会员登记
        val memberRet = memberCreate()
        if (null != memberRet) {
            return memberRet
        }

        val result = rechargeMoneyInner(
            cwdrCancelCardRsp.principal,
            cwdrCancelCardRsp.reward,
            cwdrCancelCardRsp.orderId,
            cwdrCancelCardRsp.payFrom
        )
        ALog.i("充值结果", result.toString())
        // 充值状态
        val req = CwdrCardRechargeRetReq(0, "充值成功", cwdrCancelCardRsp.orderId)
        operationService.uptCardRechargeRet(req)
        return null
    }

    /**
     * Sends the scanned ID fields with empty-string defaults, certType 1 when unset, memFlag 1 for
     * a member and 0 otherwise, and fixed similarity and faceCompare values; the return is used as
     * an error message.
     */
    private suspend fun postActiveCardInfo(): String? {
        val reqCardInfo = IdCardActivateReq(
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

        return operationService.postActiveCardInfo(
            reqCardInfo
        )
    }

    private suspend fun confirmActive(): ConfirmActivateRsp {

        // comType is always sent as 0 from this constant.
        val fee = 0
        val memberLevel = sessionStore.current.memberInfo?.memberLevel ?: ""
        val remark = sessionStore.current.phone
        val phone = sessionStore.current.phone
        // 新会员标记：1 新会员，0 老会员
        val isNew =
            if (!sessionStore.current.isMember) 1L else if (sessionStore.current.fixedId != null && "0" == MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee) {
                // A non-member is always new. An existing member counts as new only when a fixedId
                // is in the session and isOpenCardWithTimeNeedFee is "0"; for example, a member
                // with no fixedId gets 0.
                1L
            } else {
                0L
            }

        // peek reads the current sub-intent without taking it from the session, so later steps
        // still see it.
        val isOpenCardWithTime =
            if (sessionStore.current.userSubIntent.peek() == UserSubIntent.OPEN_CARD_WITH_TIME) {
                1L
            } else {
                0L
            }
        // fixedId is sent only for the timed open-card intent, so a leftover session fixedId is
        // not sent for other intents.
        val fixedId = if (sessionStore.current.userSubIntent.peek() == UserSubIntent.OPEN_CARD_WITH_TIME) {
            sessionStore.current.fixedId
        } else {
            null
        }

        // 开卡来源：NORMAL 模式为 17，其他模式为 21
        val openCardSource =
            if (sessionStore.current.openCardCertMode == OpenCardCertMode.NORMAL) 17L
            else 21L

        // remark carries the phone number. confirmType and cashierConfirm both take isTollShowConfirm
        // as an int, or -1 when it is missing.
        val confirmActivateReq = ConfirmActivateReq(
            username = sessionStore.current.namePlain ?: "",
            idNo = sessionStore.current.idCardPlain ?: "",
            phone = phone,
            idType = (sessionStore.current.certType ?: IdType.ID_CARD).code,
            memberLevel = memberLevel,
            phoneNumber = remark,
            comType = fee.toLong(),
            payType = isNew,
            feeType = isOpenCardWithTime,
            cardInputType = openCardSource,
            fixedId = fixedId,
            depositFee = sessionStore.current.depositFee,
            idPhoto = sessionStore.current.idPhotoBase64,
            realPhoto = sessionStore.current.livePhotoBase64,
            nation = sessionStore.current.nation ?: "",
            confirmType = MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt()
                ?: -1,
            cashierConfirm = MainDataModel.mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt()
                ?: -1,
        )
        // The raw response is returned; callers decide between success, phone binding and error
        // from its fields.
        val confirmActiveRet = operationService.confirmActive(confirmActivateReq)

        return confirmActiveRet
    }
}
