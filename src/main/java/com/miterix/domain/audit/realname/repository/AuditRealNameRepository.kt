/*
 * Declares the contract for a vendor-specific real-name audit backend: device config sync, several
 * activation paths, user charging, amount and order checks, pay orders, login and phone binding.
 * Every operation except heartBeat hands back a Kotlin Result, so callers branch on success or
 * failure instead of catching exceptions. It extends the transport contract and so inherits the
 * raw billing post calls. updateHost and isBillingLoggedIn do not suspend, and isBillingLoggedIn
 * already has a default body.
 */
package com.miterix.domain.audit.realname.repository

import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.config.RealNameDeviceConfig
import com.miterix.domain.audit.realname.model.config.SyncDeviceConfigReq
import com.miterix.domain.audit.realname.model.idcard.IdCardActivateReq
import com.miterix.domain.audit.realname.model.info.CheckIsAmountReq
import com.miterix.domain.audit.realname.model.info.CheckIsAmountRsp
import com.miterix.domain.audit.realname.model.info.CheckOrderStatusReq
import com.miterix.domain.audit.realname.model.info.CheckOrderStatusRsp
import com.miterix.domain.audit.realname.model.info.UserChargeReq
import com.miterix.domain.audit.realname.model.info.UserChargeRsp
import com.miterix.domain.audit.realname.model.login.RealNameLoginReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateReq
import com.miterix.domain.audit.realname.model.nocert.NoCertActivateRsp
import com.miterix.domain.audit.realname.model.nocert.NoCertResultQueryReq
import com.miterix.domain.audit.realname.model.nocert.NoCertResultRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderGenReq
import com.miterix.domain.audit.realname.model.pay.PayOrderGenRsp
import com.miterix.domain.audit.realname.model.pay.PayOrderStatus
import com.miterix.domain.audit.realname.model.pay.PayOrderStatusReq
import com.miterix.domain.audit.realname.model.phone.BindPhoneReq
import com.miterix.domain.audit.realname.model.phone.PhoneVerifyCodeReq
import com.miterix.domain.audit.realname.model.qr.QrActivateIdentity
import com.miterix.domain.audit.realname.model.qr.QrActivateReq

interface AuditRealNameRepository :
    AuditRealNameTransportRepository {
    /**
     * Redeclared with override, so an implementation supplies one value that serves both this
     * interface and the transport one.
     */
    override val vendor: AuditRealNameVendor

    fun updateHost()

    /**
     * Unlike the other suspend calls it returns nothing, so a caller gets no result to inspect
     * here.
     */
    suspend fun heartBeat()

    suspend fun syncDeviceConfig(
        req: SyncDeviceConfigReq,
    ): Result<RealNameDeviceConfig>

    suspend fun activateByQr(
        req: QrActivateReq,
    ): Result<QrActivateIdentity>

    /**
     * The success payload is typed Any, so callers must cast it or ignore it.
     */
    suspend fun activateByIdCard(
        req: IdCardActivateReq,
    ): Result<Any>

    suspend fun noCertActivate(
        req: NoCertActivateReq,
    ): Result<NoCertActivateRsp>

    suspend fun queryNoCertResult(
        req: NoCertResultQueryReq,
    ): Result<NoCertResultRsp>

    suspend fun confirmActivate(
        req: ConfirmActivateReq,
    ): Result<ConfirmActivateRsp>

    suspend fun userCharge(
        userChargeReq: UserChargeReq,
    ): Result<UserChargeRsp>

    suspend fun checkIsAmount(
        checkIsAmountReq: CheckIsAmountReq,
    ): Result<CheckIsAmountRsp>

    suspend fun checkOrderStatus(
        checkOrderStatusReq: CheckOrderStatusReq,
    ): Result<CheckOrderStatusRsp>

    suspend fun generatePayOrder(
        req: PayOrderGenReq,
    ): Result<PayOrderGenRsp>

    suspend fun queryPayOrderStatus(
        req: PayOrderStatusReq,
    ): Result<PayOrderStatus>

    /**
     * Success carries no payload; only the failure branch holds information.
     */
    suspend fun login(
        req: RealNameLoginReq,
    ): Result<Unit>

    /**
     * The success value is a bare String whose content is left to the implementation.
     */
    suspend fun requestPhoneVerifyCode(
        req: PhoneVerifyCodeReq,
    ): Result<String>

    /**
     * Like requestPhoneVerifyCode, success yields a plain String defined by the implementation.
     */
    suspend fun bindPhone(
        req: BindPhoneReq,
    ): Result<String>

    /**
     * 判断计费是否已登录，默认返回 true
     */
    fun isBillingLoggedIn(): Boolean = true
}
