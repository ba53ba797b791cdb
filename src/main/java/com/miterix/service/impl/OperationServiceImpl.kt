/*
 * Turns front-end actions into calls on the billing, cwdr, real-name audit and passport-reader
 * repositories, then reshapes each Result into what callers expect. Most methods return a nullable
 * message, but its meaning varies by method: some return null on success, others return the
 * server's errmsg or the payload. RealNameSessionStore drives the branching in bill and bindPhone,
 * and several methods write back to it: the phone, bind-phone flags, member info and the
 * posted-to-bar flag. For the TIAN_BO vendor, bindPhone builds a ConfirmActivateReq from the
 * session and MainDataModel and passes it through confirmActive. confirmActive first consumes
 * points unless isOpenDs is "-1", then compresses the photos and maps the confirm flags before
 * calling the vendor.
 */
package com.miterix.service.impl

import com.valvora.alogx.ALog
import com.valvora.sikcore.extension.isNullOrEmpty
import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.data.audit.realname.nocert.NoCertSessionManager
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.audit.realname.model.phone.BindPhoneReq
import com.miterix.domain.audit.realname.model.qr.QrActivateReq
import com.miterix.domain.billing.model.common.BaseRsp
import com.miterix.domain.billing.model.constant.IdType
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberDeactivateReq
import com.miterix.domain.billing.model.member.MemberDeleteReq
import com.miterix.domain.billing.model.member.MemberInfoUpdateReq
import com.miterix.domain.billing.model.member.MemberOfflineReq
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.member.MemberTransformConsumeModeReq
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.billing.model.temp.TempCardDeactivateReq
import com.miterix.domain.billing.model.temp.TempCardOfflineReq
import com.miterix.domain.billing.model.temp.TempCardTransformConsumeModeReq
import com.miterix.domain.billing.repository.BillingRepository
import com.miterix.domain.common.error.errorMessageOrNull
import com.miterix.domain.cwdr.CwdrRepository
import com.miterix.domain.cwdr.model.req.ConsumeDsReq
import com.miterix.domain.cwdr.model.req.CwdrCancelCardReq
import com.miterix.domain.cwdr.model.req.CwdrCardRechargeRetReq
import com.miterix.domain.cwdr.model.req.TempRefundMoneyReq
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import com.miterix.domain.entity.MainDataModel
import com.miterix.domain.entity.QRModel
import com.miterix.feature.realname.session.OpenCardCertMode
import com.miterix.feature.realname.session.RealNameSessionStore
import com.miterix.feature.realname.session.UserSubIntent
import com.miterix.feature.realname.session.consumeRuleType
import com.miterix.passport_reader.PassportReaderRepository
import com.miterix.service.OperationService
import com.miterix.service.QueryService
import com.miterix.shared.utils.cropIdFaceAndCompressToBase64

import javax.inject.Inject
import javax.inject.Singleton

/**
 * The class keeps no mutable fields of its own; every piece of shared state lives in sessionStore
 * and MainDataModel.mainData, so concurrent callers see each other's writes there.
 */
@Singleton
class OperationServiceImpl @Inject constructor(
    protected val auditRealNameSelector: AuditRealNameRepositorySelector,
    protected val cwdrRepository: CwdrRepository,
    protected val passportReaderRepository: PassportReaderRepository,
    protected val billingRepository: BillingRepository,
    protected val sessionStore: RealNameSessionStore,
    protected val noCertSessionManager: NoCertSessionManager,
    protected val queryService: QueryService,
) : OperationService {
    /**
     * Chooses one of four billing calls from the session flags: a member who is online goes
     * offline, a member who is offline is deactivated, and a temp card follows the same split. A
     * null idCardPlain is sent as an empty string.
     */
    override suspend fun bill(): String? {
        val idCard = sessionStore.current.idCardPlain ?: ""
        val isMember = sessionStore.current.isMember
        val isOnline = sessionStore.current.isOnline
        ALog.i("是否是会员:$isMember")
        ALog.i("是否在上机:$isOnline")
        val result: Result<BaseRsp<String>> = if (isMember) {
            if (isOnline) {
                // The second argument is always 0L here, whatever the session holds.
                billingRepository.memberOffline(MemberOfflineReq(idCard, 0L))
            } else {
                billingRepository.deactivateMember(MemberDeactivateReq(idCard))
            }
        } else {
            if (isOnline) {
                val result = billingRepository.tempCardOffline(TempCardOfflineReq(idCard))
                // A successful response whose errmsg contains the card-length text triggers
                // exactly one more call with the same request, and the second result is used. A
                // failed Result gives null from getOrNull, so it never retries.
                if (result.getOrNull()?.head?.errmsg?.contains("卡号长度范围为4-18位")
                    == true
                ) {
                    billingRepository.tempCardOffline(TempCardOfflineReq(idCard))
                } else {
                    result
                }
            } else {
                val result = billingRepository.deactivateTempCard(TempCardDeactivateReq(idCard))
                if (result.getOrNull()?.head?.errmsg?.contains("卡号长度范围为4-18位")
                    == true
                ) {
                    billingRepository.deactivateTempCard(TempCardDeactivateReq(idCard))
                } else {
                    result
                }
            }
        }
        // On success this returns the server's head.errmsg, which may itself be null. On failure
        // it returns the error text extracted from the Result.
        return if (result.isSuccess) result.getOrNull()?.head?.errmsg else errorMessageOrNull(result)
    }

    /**
     * A failed call returns null, and its error is dropped.
     */
    override suspend fun addGoodsByCode(code: String) =
        cwdrRepository.addGoodsByCode(code).getOrNull()

    /**
     * This is true only when the reader returns a non-null response with ret 0; a null response
     * compares as null == 0 and gives false.
     */
    override suspend fun setPassportReaderMode(manual: Boolean) =
        passportReaderRepository.setPassportReaderMode(manual)?.ret == 0

    /**
     * Same pattern as bill: on success it returns head.errmsg from the response, otherwise the
     * error text.
     */
    override suspend fun tempTransferConsumption(tempTransferConsumptionReq: TempCardTransformConsumeModeReq):
            String? {
        val result = billingRepository.transformTempCardToConsumeMode(tempTransferConsumptionReq)
        return if (result.isSuccess) result.getOrNull()?.head?.errmsg else errorMessageOrNull(result)
    }

    override suspend fun memberTransferConsumption(memberTransferConsumptionReq: MemberTransformConsumeModeReq):
            String? {
        val result = billingRepository.transformMemberToConsumeMode(memberTransferConsumptionReq)
        return if (result.isSuccess) result.getOrNull()?.head?.errmsg else errorMessageOrNull(result)
    }

    /**
     * Unlike the consume-mode transforms, success here returns the whole String payload rather
     * than a head.errmsg.
     */
    override suspend fun updateMember(memberInfoUpdateReq: MemberInfoUpdateReq): String? {
        val result = billingRepository.updateMemberInfo(memberInfoUpdateReq)
        return if (result.isSuccess) result.getOrNull() else errorMessageOrNull(result)
    }

    override suspend fun tempRefundMoney(tempRefundMoneyReq: TempRefundMoneyReq): String? {
        val result = cwdrRepository.tempRefundMoney(tempRefundMoneyReq)
        return if (result.isSuccess) result.getOrNull() else errorMessageOrNull(result)
    }

    /**
     * On failure it returns the error text and leaves the session untouched. On success it stores
     * the mobile number, then returns either the "OPEN_CARD_WITH_TIME" marker, the vendor payload,
     * or the outcome of a re-sent activation.
     */
    override suspend fun bindPhone(bindPhoneReq: BindPhoneReq): String? {
        val result = auditRealNameSelector.bindPhone(bindPhoneReq)
        if (!result.isSuccess) {
            return errorMessageOrNull(result)
        }
        sessionStore.updatePhone(bindPhoneReq.mobile)
        // 绑定成功后：检查子意图
        if (sessionStore.current.userSubIntent.isNotEmpty() &&
            sessionStore.current.userSubIntent.peek() == UserSubIntent.OPEN_CARD_WITH_TIME
        ) {
            // 限时开卡：清除需绑定手机标记，不自动补传激活
            sessionStore.updateNeedBindPhone(false, null)
            return "OPEN_CARD_WITH_TIME"
        } else if (auditRealNameSelector.vendor != AuditRealNameVendor.TIAN_BO) {
            sessionStore.updateNeedBindPhone(false, null)
            return result.getOrNull()
        } else {
            // For TIAN_BO, the activation is rebuilt entirely from session fields, with empty
            // strings in place of a null name, id number, member level or nation.
            val mainData = MainDataModel.mainData
            //补传
            val confirmActivateReq = ConfirmActivateReq(
                username = sessionStore.current.namePlain ?: "",
                idNo = sessionStore.current.idCardPlain ?: "",
                phone = sessionStore.current.phone,
                idType = sessionStore.current.certType?.code ?: IdType.ID_CARD.code,
                memberLevel = sessionStore.current.memberInfo?.memberLevel ?: "",
                phoneNumber = sessionStore.current.phone,
                comType = 0L,
                payType = if (sessionStore.current.isMember) {
                    // payType is 1 for a non-member and 0 for a member without fixedId. A member
                    // with fixedId gets 1 only when isOpenCardWithTimeNeedFee is "0".
                    // A null or empty storeConfList gives 0.
                    if (sessionStore.current.fixedId != null) {
                        if (MainDataModel.mainData.storeConfList?.firstOrNull()?.isOpenCardWithTimeNeedFee == "0") 1L else 0L
                    } else {
                        0L
                    }
                } else {
                    1L
                },
                feeType = if (sessionStore.current.fixedId.isNullOrEmpty()) 0L else 1L,
                cardInputType = if (sessionStore.current.openCardCertMode == OpenCardCertMode.NORMAL) 17L else 21L,
                areaDesc = sessionStore.current.areaDesc,
                fixedId = sessionStore.current.fixedId,
                depositFee = sessionStore.current.depositFee,
                idPhoto = sessionStore.current.idPhotoBase64?.replace("\n", ""),
                realPhoto = sessionStore.current.livePhotoBase64?.replace("\n", ""),
                nation = sessionStore.current.nation ?: "",
                confirmType = mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt() ?: -1,
                cashierConfirm = (mainData.storeConfList?.firstOrNull()?.isTollShowConfirm?.toInt()
                    ?: -1),
            )
            // Because the request goes through confirmActive, this path also consumes points and
            // sets the posted-to-bar flag.
            val rsp = confirmActive(confirmActivateReq)
            if (rsp.success) {
                // 补传成功，清空绑定手机标记
                sessionStore.updateNeedBindPhone(false, null)
                return null
            }
            // 补传仍提示需绑定手机的情况
            if (rsp.needBindPhone) {
                // Only a response that still asks for binding re-arms the flag, with the new code.
                // Any other failure leaves the flag as it was and returns the errorMsg.
                sessionStore.updateNeedBindPhone(true, rsp.bindPhoneCode)
            }
            return rsp.errorMsg
        }
    }


    override suspend fun writeOffCard(cardCode: String) =
        cwdrRepository.writeOffCard(cardCode).getOrNull()


    /**
     * On success the result is (true, payQrContent), and that content may be null; on failure it
     * is (false, error text).
     */
    override suspend fun noCertActiveReq(noCertActivateReq: NoCertActivateReq): Pair<Boolean, String?> {
        val result = noCertSessionManager.startNoCertActivate(
            noCertActivateReq.idNo,
            noCertActivateReq.name,
            noCertActivateReq.idType,
            noCertActivateReq.livePhotoBase64,
            noCertActivateReq.memFlag,
            noCertActivateReq.memLevel,
            noCertActivateReq.payCode,
        )
        if (result.isSuccess) {
            return Pair(true, result.getOrNull()?.payQrContent)
        }
        return Pair(false, errorMessageOrNull(result))
    }

    /**
     * Both photos are cropped and compressed with 50 before sending, while null photos stay null.
     * The method returns null on success and the error text otherwise.
     */
    override suspend fun postActiveCardInfo(idCardActivateReq: IdCardActivateReq): String? {
        val req = idCardActivateReq.copy(
            idPhotoBase64 = idCardActivateReq.idPhotoBase64?.cropIdFaceAndCompressToBase64(50),
            livePhotoBase64 = idCardActivateReq.livePhotoBase64?.cropIdFaceAndCompressToBase64(50),
        )
        val result = auditRealNameSelector.activateByIdCard(req)
        return if (result.isSuccess) null else errorMessageOrNull(result)
    }

    /**
     * Runs the full confirm sequence: optional points consumption, photo compression, flag
     * mapping, then the vendor call. The posted-to-bar flag in the session ends up true only when
     * activation succeeds.
     */
    override suspend fun confirmActive(confirmActivateReq: ConfirmActivateReq): ConfirmActivateRsp {

        var finalConfirmActivateReq = confirmActivateReq
        // 点数功能的处理
        val isOpenDs =
            MainDataModel.mainData.machineConfModel?.accountSafeSet?.isOpenDs
        // isOpenDs == "-1"：后台未开启点数系统，直接确认激活
        var isConsumeDsSuccess = true
        // Only the exact string "-1" skips points. A null isOpenDs, for example when
        // machineConfModel is missing, still goes on to consume points.
        if (isOpenDs == "-1") {
            ALog.i("后台未开启点数系统，直接确认激活")
            // 不调用消费点数，继续流程
        } else {
            // 查看开卡是否开启点数系统,开启了就调用消费点数接口
            val model = sessionStore.current.consumeRuleType
            // If consumeRuleType is null, type becomes the text "null", because toString on
            // a null receiver gives that.
            val req = ConsumeDsReq(
                idCard = sessionStore.current.idCardPlain ?: "",
                name = sessionStore.current.namePlain ?: "",
                type = model?.value.toString(),
            )
            val consumeResult = cwdrRepository.consumeDs(req)
            if (consumeResult.isSuccess) {
                ALog.i("消费点数成功")
                isConsumeDsSuccess = true
            } else {
                ALog.i("消费点数失败")
                isConsumeDsSuccess = false
            }
        }
        // 点数消耗失败时，直接返回失败
        if (!isConsumeDsSuccess) {
            // This returns before the posted-to-bar flag is set and before any vendor call is
            // made.
            return ConfirmActivateRsp(false, false, 0, "消费点数失败")
        }

        // The flag mapping works like this: -1 becomes 0, while 0, 1 or any other value becomes 2.
        // So a request built in bindPhone with isTollShowConfirm "1" is sent as 2.
        finalConfirmActivateReq = finalConfirmActivateReq.copy(
            idPhoto = finalConfirmActivateReq.idPhoto?.cropIdFaceAndCompressToBase64(50),
            realPhoto = finalConfirmActivateReq.realPhoto?.cropIdFaceAndCompressToBase64(50),
            confirmType = if (finalConfirmActivateReq.confirmType == -1) 0 else 2,
            cashierConfirm = if (finalConfirmActivateReq.cashierConfirm == -1) 0 else 2,
        )

        // The flag is set before the vendor call and reset below on any failure, so a failed or
        // thrown-away result never leaves it true.
        sessionStore.hasPostOpenCardInfoToBar(true)
        val result = auditRealNameSelector.confirmActivate(finalConfirmActivateReq)
        val confirmActivateRsp = result.getOrNull()
        val rsp =
            if (result.isSuccess && confirmActivateRsp != null) {
                if (confirmActivateRsp.needBindPhone) {
                    // The bind-phone code is stored only when the vendor succeeds but still
                    // requires a phone number; bindPhone reads the same field from the response.
                    sessionStore.updateBindPhoneCode(confirmActivateRsp.bindPhoneCode)
                }
                confirmActivateRsp
            } else if (result.isSuccess) {
                ConfirmActivateRsp(false, false, 0, "激活失败")
            } else {
                ConfirmActivateRsp(false, false, 0, errorMessageOrNull(result) ?: "")
            }
        if (rsp.success) {
            ALog.i("激活完成")
        } else {
            sessionStore.hasPostOpenCardInfoToBar(false)
            ALog.i("激活失败:${rsp.errorMsg}")
        }
        return rsp
    }

    /**
     * The outcome maps onto QRModel codes: "0" with the identity data when a body is present, and
     * "-1" with a message otherwise. livePhoto is filled from the identity's idPhotoBase64.
     */
    override suspend fun qrActiveRequest(qrActivateReq: QrActivateReq): QRModel {
        val result = auditRealNameSelector.activateByQr(qrActivateReq)
        return if (result.isSuccess) {
            val identity = result.getOrNull()
            if (identity != null) {
                QRModel().apply {
                    code = "0"
                    msg = ""
                    idno = identity.idNo
                    name = identity.name
                    livePhoto = identity.idPhotoBase64
                }
            } else {
                QRModel().apply {
                    code = "-1"
                    msg = "扫码激活失败"
                }
            }
        } else {
            QRModel().apply {
                code = "-1"
                msg = errorMessageOrNull(result)
            }
        }
    }

    /**
     * Exactly one side of the Pair is set: the response on success (which could still be null), or
     * the error text on failure.
     */
    override suspend fun cancelWriteOffCard(cwdrCancelCardReq: CwdrCancelCardReq): Pair<CwdrCancelCardRsp?, String?> {
        val result = cwdrRepository.cancelWriteOffCard(cwdrCancelCardReq)
        return if (result.isSuccess) {
            Pair(result.getOrNull(), null)
        } else {
            val errorMsg = errorMessageOrNull(result)
            ALog.i("报错:${errorMsg}")
            Pair(null, errorMsg)
        }
    }

    override suspend fun uptCardRechargeRet(cwdrCardRechargeRetReq: CwdrCardRechargeRetReq) {
        // The Result is discarded, so callers cannot learn whether the update failed.
        cwdrRepository.uptCardRechargeRet(cwdrCardRechargeRetReq)
    }

    /**
     * The method returns null on success and the error text on failure; the response body is
     * ignored.
     */
    override suspend fun memberRecharge(memberRechargeReq: MemberRechargeReq): String? {
        val result = billingRepository.rechargeMember(memberRechargeReq)
        return if (result.isSuccess) null else errorMessageOrNull(result)
    }

    /**
     * Follows the same null-on-success rule as memberRecharge.
     */
    override suspend fun tempRecharge(tempCardAddDepositReq: TempCardAddDepositReq): String? {
        val result = billingRepository.tempCardAddDeposit(tempCardAddDepositReq)
        return if (result.isSuccess) null else errorMessageOrNull(result)
    }

    override suspend fun memberCreate(memberCreateReq: MemberCreateReq): String? {
        val result = billingRepository.addMember(memberCreateReq)
        if (!result.isSuccess) {
            return errorMessageOrNull(result)
        }
        // 创建成功后查询会员信息
        sessionStore.setMemberInfo(queryService.queryMemberInfo())
        return null
    }

    /**
     * A successful delete clears the session's member info; a failed one leaves it unchanged.
     */
    override suspend fun memberDelete(memberDeleteReq: MemberDeleteReq): String? {
        val result = billingRepository.deleteMember(memberDeleteReq)
        return if (result.isSuccess) {
            // 删除成功后清空会员信息
            sessionStore.setMemberInfo(null)
            null
        } else {
            errorMessageOrNull(result)
        }
    }

    override suspend fun cwdrSendCode(phone: String) {
        // The Result is ignored, so a failed send is invisible to the caller.
        cwdrRepository.sendCode(phone)
    }

    /**
     * A failed check returns null, just as a null success payload would.
     */
    override suspend fun checkCode(phone:String,verifyCode: String) =
        cwdrRepository.checkCode(phone, verifyCode).getOrNull()

    /**
     * 取失败结果的可读错误文案
     */
    private fun <T> errorMessageOrNull(result: Result<T>): String = result.errorMessageOrNull()

}
