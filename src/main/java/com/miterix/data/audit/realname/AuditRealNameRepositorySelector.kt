/*
 * Routes the AuditRealNameRepository calls to one of four injected vendor repositories, chosen by
 * selectVendor and held in currentVendor and delegate. It starts on CHEN_SHUO until selectVendor
 * picks another vendor. For HUO_YAN and REN_ZI_XING, most calls go to the TianBo repository
 * instead when either fallback flag is true. The two billing request methods fall back only when
 * the vendor answers NotSupported. As a singleton, one selection is shared by every caller of the
 * injected instance.
 */
package com.miterix.data.audit.realname

import com.miterix.data.audit.realname.di.ChenShuoRepo
import com.miterix.data.audit.realname.di.HuoYanRepo
import com.miterix.data.audit.realname.di.RenZiXingRepo
import com.miterix.data.audit.realname.di.TianBoRepo
import com.miterix.data.audit.realname.huoyan.HuoYanAuditRealNameRepository
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.error.AuditRealNameError
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateReq
import com.miterix.domain.audit.realname.model.activate.ConfirmActivateRsp
import com.miterix.domain.audit.realname.model.billing.PostBillingReq
import com.miterix.domain.audit.realname.model.common.CommonResponse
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
import javax.inject.Inject
import javax.inject.Singleton

/**
 * 动态路由仓库：根据当前厂商选择实现。
 */
@Singleton
class AuditRealNameRepositorySelector @Inject constructor(
    @ChenShuoRepo private val chenShuoRepo: AuditRealNameRepository,
    @TianBoRepo private val tianBoRepo: AuditRealNameRepository,
    @HuoYanRepo private val huoYanRepo: AuditRealNameRepository,
    @RenZiXingRepo private val renZiXingRepo: AuditRealNameRepository
) : AuditRealNameRepository {
    @Volatile
    private var currentVendor: AuditRealNameVendor = AuditRealNameVendor.CHEN_SHUO

    /**
     * Kept equal to the repository matching currentVendor; selectVendor sets both.
     */
    @Volatile
    private var delegate: AuditRealNameRepository = chenShuoRepo

    // 火眼/人自行链路回退到天舶链路的开关
    private var huoYanFallbackToTianBoEnabled = false
    /**
     * Both flags start false, so HUO_YAN and REN_ZI_XING calls go to delegate unless one is set to
     * true; either flag alone turns on fallback for both vendors.
     */
    private var renZiXingFallbackToTianBoEnabled = false

    /**
     * Switches routing for all later calls, stopping HuoYan billing on the way out of HUO_YAN and
     * refreshing its host on the way in.
     */
    fun selectVendor(vendor: AuditRealNameVendor) {
        // Selecting the current vendor again does nothing, so stopBilling and updateHost are not
        // repeated.
        if (currentVendor == vendor) return
        // The cast needs the @HuoYanRepo binding to be a HuoYanAuditRealNameRepository, or it
        // throws ClassCastException before the switch happens.
        if (currentVendor == AuditRealNameVendor.HUO_YAN) {
            (huoYanRepo as HuoYanAuditRealNameRepository).stopBilling()
        }
        delegate = when (vendor) {
            AuditRealNameVendor.CHEN_SHUO -> chenShuoRepo
            AuditRealNameVendor.TIAN_BO -> tianBoRepo
            AuditRealNameVendor.HUO_YAN -> huoYanRepo
            AuditRealNameVendor.REN_ZI_XING -> renZiXingRepo
        }
        currentVendor = vendor
        // The host is refreshed only after delegate and currentVendor already point at HuoYan.
        if (currentVendor == AuditRealNameVendor.HUO_YAN) {
            huoYanRepo.updateHost()
        }
    }

    /**
     * Follows selectVendor and reads CHEN_SHUO until it is first called.
     */
    override val vendor: AuditRealNameVendor
        get() = currentVendor

    /**
     * For HUO_YAN and REN_ZI_XING the vendor login always runs first; with a flag on, its result
     * is dropped and TianBo's is returned, so a failed vendor login plus a successful TianBo login
     * gives success.
     */
    override suspend fun login(req: RealNameLoginReq): Result<Unit> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> {
            val rs = delegate.login(req)
            if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
                tianBoRepo.login(req)
            } else {
                rs
            }
        }
        else -> delegate.login(req)
    }

    /**
     * Unlike the other fallbacks, only the HuoYan flag is checked here, even when the vendor is
     * REN_ZI_XING.
     */
    override suspend fun syncDeviceConfig(req: SyncDeviceConfigReq): Result<RealNameDeviceConfig> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> if (huoYanFallbackToTianBoEnabled) {
            tianBoRepo.syncDeviceConfig(req)
        } else {
            delegate.syncDeviceConfig(req)
        }
        else -> delegate.syncDeviceConfig(req)
    }

    /**
     * Has no TianBo fallback. When currentVendor is HUO_YAN, delegate is huoYanRepo, so this
     * reaches the same repository as delegate would.
     */
    override suspend fun activateByIdCard(req: IdCardActivateReq): Result<Any> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN -> huoYanRepo.activateByIdCard(req)
        else -> delegate.activateByIdCard(req)
    }

    /**
     * Answers only for the selected vendor, even while a fallback flag sends other calls to
     * TianBo.
     */
    override fun isBillingLoggedIn(): Boolean = delegate.isBillingLoggedIn()

    /**
     * ChenShuo and TianBo are always refreshed, plus the selected one, so when delegate is
     * chenShuoRepo or tianBoRepo that repository gets updateHost twice.
     */
    override fun updateHost() {
        chenShuoRepo.updateHost()
        tianBoRepo.updateHost()
        delegate.updateHost()
    }

    /**
     * With a flag on, the vendor repository is not called at all, unlike login.
     */
    override suspend fun activateByQr(req: QrActivateReq): Result<QrActivateIdentity> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
            tianBoRepo.activateByQr(req)
        } else {
            delegate.activateByQr(req)
        }
        else -> delegate.activateByQr(req)
    }

    override suspend fun noCertActivate(req: NoCertActivateReq): Result<NoCertActivateRsp> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
            tianBoRepo.noCertActivate(req)
        } else {
            delegate.noCertActivate(req)
        }
        else -> delegate.noCertActivate(req)
    }

    override suspend fun queryNoCertResult(req: NoCertResultQueryReq): Result<NoCertResultRsp> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
            tianBoRepo.queryNoCertResult(req)
        } else {
            delegate.queryNoCertResult(req)
        }
        else -> delegate.queryNoCertResult(req)
    }

    /**
     * Like activateByIdCard, this never falls back to TianBo.
     */
    override suspend fun confirmActivate(req: ConfirmActivateReq): Result<ConfirmActivateRsp> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN ->  huoYanRepo.confirmActivate(req)
        else -> delegate.confirmActivate(req)
    }

    /**
     * Order generation and status queries share the same check, so with a flag on both go to
     * TianBo and an order is queried where it was created.
     */
    override suspend fun generatePayOrder(req: PayOrderGenReq): Result<PayOrderGenRsp> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
            tianBoRepo.generatePayOrder(req)
        } else {
            delegate.generatePayOrder(req)
        }
        else -> delegate.generatePayOrder(req)
    }

    override suspend fun queryPayOrderStatus(req: PayOrderStatusReq): Result<PayOrderStatus> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
            tianBoRepo.queryPayOrderStatus(req)
        } else {
            delegate.queryPayOrderStatus(req)
        }
        else -> delegate.queryPayOrderStatus(req)
    }

    /**
     * Phone binding and the verify-code request below route the same way, so the code and the bind
     * reach the same backend.
     */
    override suspend fun bindPhone(req: BindPhoneReq): Result<String> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
            tianBoRepo.bindPhone(req)
        } else {
            delegate.bindPhone(req)
        }
        else -> delegate.bindPhone(req)
    }

    override suspend fun requestPhoneVerifyCode(req: PhoneVerifyCodeReq): Result<String> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
            tianBoRepo.requestPhoneVerifyCode(req)
        } else {
            delegate.requestPhoneVerifyCode(req)
        }
        else -> delegate.requestPhoneVerifyCode(req)
    }

    /**
     * The vendor request always runs first. TianBo is tried only if it failed with
     * AuditRealNameError.NotSupported and a flag is on; any other failure or a success is returned
     * unchanged.
     */
    override suspend fun postBillingCommonRequest(postBillingReq: PostBillingReq, rawData: Any?): Result<String> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> {
            val primary = delegate.postBillingCommonRequest(postBillingReq, rawData)
            if (primary.exceptionOrNull() is AuditRealNameError.NotSupported
                && (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled)
            ) {
                tianBoRepo.postBillingCommonRequest(postBillingReq, rawData)
            } else {
                primary
            }
        }
        else -> delegate.postBillingCommonRequest(postBillingReq, rawData)
    }

    /**
     * Same rule as postBillingCommonRequest: only NotSupported with a flag on reaches TianBo.
     */
    override suspend fun postBillingCommonRequestForward(postBillingReq: PostBillingReq): Result<CommonResponse> = when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> {
            val primary = delegate.postBillingCommonRequestForward(postBillingReq)
            if (primary.exceptionOrNull() is AuditRealNameError.NotSupported
                && (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled)
            ) {
                tianBoRepo.postBillingCommonRequestForward(postBillingReq)
            } else {
                primary
            }
        }
        else -> delegate.postBillingCommonRequestForward(postBillingReq)
    }

    /**
     * For HUO_YAN and REN_ZI_XING the vendor heartbeat is never sent. TianBo's is sent only with a
     * flag on, so with both flags false this does nothing.
     */
    override suspend fun heartBeat() { when (currentVendor) {
        AuditRealNameVendor.HUO_YAN,
        AuditRealNameVendor.REN_ZI_XING -> {
            if (huoYanFallbackToTianBoEnabled || renZiXingFallbackToTianBoEnabled) {
                tianBoRepo.heartBeat()
            }
        }
        else -> delegate.heartBeat()
    } }

    /**
     * This and the two charge and order methods below always use the selected vendor and have no
     * TianBo fallback.
     */
    override suspend fun checkIsAmount(checkIsAmountReq: CheckIsAmountReq): Result<CheckIsAmountRsp> {
        return delegate.checkIsAmount(checkIsAmountReq)
    }

    override suspend fun userCharge(userChargeReq: UserChargeReq): Result<UserChargeRsp> {
        return delegate.userCharge(userChargeReq)
    }

    override suspend fun checkOrderStatus(checkOrderStatusReq: CheckOrderStatusReq): Result<CheckOrderStatusRsp> {
        return delegate.checkOrderStatus(checkOrderStatusReq)
    }
}
