/*
 * Dagger wiring for real-name auditing and billing. Four vendor repositories share the type
 * AuditRealNameRepository, so each gets its own qualifier; without the qualifiers Dagger would
 * reject the duplicate bindings. The unqualified AuditRealNameRepository is the selector itself.
 * The transport interface resolves to that same selector, and billing is built on top of the
 * transport, so every billing call goes through the selector.
 */
package com.miterix.ui_base.di

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector
import com.miterix.data.audit.realname.chenshuo.ChenShuoAuditRealNameRepository
import com.miterix.data.audit.realname.di.ChenShuoRepo
import com.miterix.data.audit.realname.di.HuoYanRepo
import com.miterix.data.audit.realname.di.RenZiXingRepo
import com.miterix.data.audit.realname.di.TianBoRepo
import com.miterix.data.audit.realname.huoyan.HuoYanAuditRealNameRepository
import com.miterix.data.audit.realname.renzixing.RenZiXingAuditRealNameRepository
import com.miterix.data.audit.realname.tianbo.TianBoAuditRealNameRepository
import com.miterix.data.billing.BillingRepositoryImpl
import com.miterix.domain.audit.realname.AuditRealNameVendor
import com.miterix.domain.audit.realname.repository.AuditRealNameRepository
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository
import com.miterix.domain.billing.repository.BillingRepository
import dagger.Module
import dagger.Provides
import javax.inject.Singleton

@Module
object RealNameModule {

    @Provides
    @Singleton
    @ChenShuoRepo
    fun provideChenShuoAuditRealNameRepository(): AuditRealNameRepository {
        // Each vendor implementation gets its matching AuditRealNameVendor value, and @Singleton
        // keeps one instance per vendor.
        return ChenShuoAuditRealNameRepository(AuditRealNameVendor.CHEN_SHUO)
    }

    @Provides
    @Singleton
    @TianBoRepo
    fun provideTianBoAuditRealNameRepository(): AuditRealNameRepository {
        return TianBoAuditRealNameRepository(AuditRealNameVendor.TIAN_BO)
    }

    @Provides
    @Singleton
    @HuoYanRepo
    fun provideHuoYanAuditRealNameRepository(): AuditRealNameRepository {
        return HuoYanAuditRealNameRepository(AuditRealNameVendor.HUO_YAN)
    }

    @Provides
    @Singleton
    @RenZiXingRepo
    fun provideRenZiXingAuditRealNameRepository(): AuditRealNameRepository {
        return RenZiXingAuditRealNameRepository(AuditRealNameVendor.REN_ZI_XING)
    }

    @Provides
    @Singleton
    fun provideAuditRealNameRepository(selector: AuditRealNameRepositorySelector): AuditRealNameRepository {
        // The selector is itself an AuditRealNameRepository, so unqualified injections receive it
        // rather than any single vendor.
        return selector
    }

    @Provides
    @Singleton
    fun provideAuditRealNameTransportRepository(
        repo: AuditRealNameRepository,
    ): AuditRealNameTransportRepository {
        // The same selector object is returned here, typed as the transport interface that the
        // repository extends.
        return repo
    }

    @Provides
    @Singleton
    fun provideBillingRepository(
        transport: AuditRealNameTransportRepository,
    ): BillingRepository = BillingRepositoryImpl(transport)
}
