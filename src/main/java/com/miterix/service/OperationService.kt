/*
 * Declares the operations contract as suspend calls, each taking a request model or a few strings.
 * Most return a nullable String, and the rest return a Boolean, a Pair, a response model or
 * nothing. An instance is held in GlobalService.operationService.
 */
package com.miterix.service

import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.audit.realname.model.phone.BindPhoneReq
import com.miterix.domain.audit.realname.model.qr.QrActivateReq
import com.miterix.domain.billing.model.member.MemberCreateReq
import com.miterix.domain.billing.model.member.MemberDeleteReq
import com.miterix.domain.billing.model.member.MemberInfoUpdateReq
import com.miterix.domain.billing.model.member.MemberRechargeReq
import com.miterix.domain.billing.model.member.MemberTransformConsumeModeReq
import com.miterix.domain.billing.model.temp.TempCardAddDepositReq
import com.miterix.domain.billing.model.temp.TempCardTransformConsumeModeReq
import com.miterix.domain.cwdr.model.req.CwdrCancelCardReq
import com.miterix.domain.cwdr.model.req.CwdrCardRechargeRetReq
import com.miterix.domain.cwdr.model.req.TempRefundMoneyReq
import com.miterix.domain.cwdr.model.rsp.CwdrCancelCardRsp
import com.miterix.domain.cwdr.model.rsp.CwdrSelfServiceShoppingGoodsRsp
import com.miterix.domain.cwdr.model.rsp.CwdrWriteOffCardRsp
import com.miterix.domain.entity.QRModel

/**
 * Every member is suspend, so each can only be called from a coroutine or another suspend
 * function.
 */
interface OperationService {
    /**
     * setPassportReaderMode takes one Boolean flag and answers with a Boolean rather than a
     * message string.
     */
    suspend fun setPassportReaderMode(manual: Boolean): Boolean

    /**
     * bill takes no arguments, so anything it needs must come from outside its parameters.
     */
    suspend fun bill(): String?

    suspend fun cwdrSendCode(phone: String)

    /**
     * checkCode takes the same phone string that cwdrSendCode takes, plus verifyCode, and returns
     * a nullable String, while cwdrSendCode returns nothing.
     */
    suspend fun checkCode(phone: String, verifyCode: String): String?

    suspend fun addGoodsByCode(code: String): CwdrSelfServiceShoppingGoodsRsp?

    suspend fun writeOffCard(cardCode: String): CwdrWriteOffCardRsp?

    suspend fun cancelWriteOffCard(cwdrCancelCardReq: CwdrCancelCardReq): Pair<CwdrCancelCardRsp?, String?>

    suspend fun uptCardRechargeRet(cwdrCardRechargeRetReq: CwdrCardRechargeRetReq)

    /**
     * memberCreate through tempRecharge each take one request model and return a nullable String,
     * so callers must handle null.
     */
    suspend fun memberCreate(memberCreateReq: MemberCreateReq): String?

    suspend fun memberTransferConsumption(memberTransferConsumptionReq: MemberTransformConsumeModeReq): String?

    suspend fun memberRecharge(memberRechargeReq: MemberRechargeReq): String?

    suspend fun tempTransferConsumption(tempTransferConsumptionReq: TempCardTransformConsumeModeReq): String?

    suspend fun tempRefundMoney(tempRefundMoneyReq: TempRefundMoneyReq): String?

    suspend fun tempRecharge(tempCardAddDepositReq: TempCardAddDepositReq): String?

    suspend fun noCertActiveReq(noCertActivateReq: NoCertActivateReq): Pair<Boolean, String?>

    /**
     * Unlike noCertActiveReq above, whose Pair holds a non-null Boolean and a nullable String,
     * memberDelete, bindPhone and updateMember return just a nullable String.
     */
    suspend fun memberDelete(memberDeleteReq: MemberDeleteReq): String?

    suspend fun bindPhone(bindPhoneReq: BindPhoneReq): String?

    suspend fun updateMember(memberInfoUpdateReq: MemberInfoUpdateReq): String?

    suspend fun qrActiveRequest(qrActivateReq: QrActivateReq): QRModel

    /**
     * confirmActive and qrActiveRequest return non-null models, so an implementation must produce
     * a value or throw; there is no null result to check.
     */
    suspend fun confirmActive(confirmActivateReq: ConfirmActivateReq): ConfirmActivateRsp

    suspend fun postActiveCardInfo(idCardActivateReq: IdCardActivateReq): String?
}
