/*
 * Gives every AuditRealNameRepository operation a fallback that reports the operation as
 * unsupported, so a vendor subclass only overrides the calls its backend offers. Each
 * Result-returning method delegates to notSupported, which wraps an
 * AuditRealNameError.NotSupported carrying the subclass's vendor and the operation name in a
 * failed Result. The vendor is read only when a fallback runs, not during construction, so a
 * subclass can supply it from its own state. updateHost and heartBeat return nothing, so their
 * fallbacks produce no outcome the caller can observe.
 */
package com.miterix.data.audit.realname

import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.error.AuditRealNameError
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
import com.miterix.domain.audit.realname.repository.AuditRealNameRepository

/**
 * 实名认证 Repository 抽象基类。
 *
 * 为各厂商提供默认实现，未覆盖的接口统一返回未支持错误。
 */
abstract class BaseAuditRealNameRepository : AuditRealNameRepository {

    /**
     * 厂商标识，由子类提供具体实现。
     */
    abstract override val vendor: AuditRealNameVendor

    /**
     * 构造统一的未支持错误结果。
     */
    protected fun <T> notSupported(api: String): Result<T> =
        Result.failure(
            AuditRealNameError.NotSupported(vendor, api),
        )

    /**
     * 默认 Host 更新实现，子类覆盖即可指定真实行为。
     */
    override fun updateHost() {
        // The failed Result is created and then dropped because this method returns Unit, so
        // calling updateHost on a subclass that does not override it completes with no error and
        // no effect.
        notSupported<Unit>("updateHost")
    }

    /**
     * 默认登录实现，子类覆盖即可接入真实流程。
     */
    override suspend fun login(req: RealNameLoginReq): Result<Unit> =
        notSupported("login")

    /**
     * 默认身份证激活实现，子类覆盖用于真实激活。
     */
    override suspend fun activateByIdCard(req: IdCardActivateReq): Result<Any> =
        notSupported("activateByIdCard")

    /**
     * 默认扫码激活实现，子类覆盖用于真实激活。
     */
    override suspend fun activateByQr(req: QrActivateReq): Result<QrActivateIdentity> =
        notSupported("activateByQr")

    /**
     * 默认确认激活实现，子类覆盖用于真实确认。
     */
    override suspend fun confirmActivate(
        req: ConfirmActivateReq,
    ): Result<ConfirmActivateRsp> =
        notSupported("confirmActivate")

    /**
     * 默认无证激活实现，子类覆盖用于真实无证流程。
     */
    override suspend fun noCertActivate(
        req: NoCertActivateReq,
    ): Result<NoCertActivateRsp> =
        notSupported("noCertActivate")

    /**
     * 默认无证结果查询实现，子类覆盖用于真实结果查询。
     */
    override suspend fun queryNoCertResult(
        req: NoCertResultQueryReq,
    ): Result<NoCertResultRsp> =
        notSupported("queryNoCertResult")

    /**
     * 默认请求手机号验证码实现，子类覆盖用于真实下发。
     */
    override suspend fun requestPhoneVerifyCode(
        req: PhoneVerifyCodeReq,
    ): Result<String> =
        notSupported("requestPhoneVerifyCode")

    /**
     * 默认绑定手机号实现，子类覆盖用于真实绑定。
     */
    override suspend fun bindPhone(req: BindPhoneReq): Result<String> =
        notSupported("bindPhone")

    /**
     * 默认同步设备配置实现，子类覆盖用于真实同步。
     */
    override suspend fun syncDeviceConfig(
        req: SyncDeviceConfigReq,
    ): Result<RealNameDeviceConfig> =
        notSupported("syncDeviceConfig")

    /**
     * 默认发送心跳实现，子类覆盖用于真实心跳发送。
     */
    override suspend fun heartBeat() {
        // As with updateHost, the failure is discarded, so a caller sending heartbeats sees no
        // sign that the vendor lacks this call; the api label here is spelled "HeartBeat", so
        // anything matching on that string must use this casing rather than the method name.
        notSupported<Unit>("HeartBeat")
    }

    /**
     * 默认生成支付订单实现。
     */
    override suspend fun generatePayOrder(req: PayOrderGenReq): Result<PayOrderGenRsp> =
        notSupported("generatePayOrder")
    /**
     * Fallback for querying a payment order's status; it fails with NotSupported whose api field
     * is "queryPayOrderStatus", which lets a caller tell which missing override caused the
     * failure.
     */
    override suspend fun queryPayOrderStatus(req: PayOrderStatusReq): Result<PayOrderStatus> =
        notSupported("queryPayOrderStatus")

    /**
     * A failed Result here only means no override exists; it says nothing about the order's actual
     * status.
     */
    override suspend fun checkOrderStatus(checkOrderStatusReq: CheckOrderStatusReq): Result<CheckOrderStatusRsp> =
        notSupported("checkOrderStatus")

    /**
     * Returns a failure instead of a default CheckIsAmountRsp, so callers must handle the failure
     * branch rather than read a response.
     */
    override suspend fun checkIsAmount(checkIsAmountReq: CheckIsAmountReq): Result<CheckIsAmountRsp> =
        notSupported("checkIsAmount")

    /**
     * A vendor that supports charging must override this; otherwise userCharge always fails with
     * this vendor and the api name "userCharge".
     */
    override suspend fun userCharge(userChargeReq: UserChargeReq): Result<UserChargeRsp> =
        notSupported("userCharge")
}
