/*
 * Derives a BillingRepository from an AuditRealNameTransportRepository through
 * RealNameModule.INSTANCE.provideBillingRepository. Combined with the transport factory, one get()
 * can pull a transport, which in turn pulls an AuditRealNameRepository, each step resolved fresh
 * unless scoped elsewhere.
 */
package com.miterix.ui_base.di;

import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository;
import com.miterix.domain.billing.repository.BillingRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RealNameModule_ProvideBillingRepositoryFactory implements Factory<BillingRepository> {
  private final Provider<AuditRealNameTransportRepository> transportProvider;

  private RealNameModule_ProvideBillingRepositoryFactory(
      Provider<AuditRealNameTransportRepository> transportProvider) {
    this.transportProvider = transportProvider;
  }

  @Override
  public BillingRepository get() {
    // The transport provider runs before the module call, so any failure in building the transport
    // stops billing construction.
    return provideBillingRepository(transportProvider.get());
  }

  public static RealNameModule_ProvideBillingRepositoryFactory create(
      Provider<AuditRealNameTransportRepository> transportProvider) {
    return new RealNameModule_ProvideBillingRepositoryFactory(transportProvider);
  }

  public static BillingRepository provideBillingRepository(
      AuditRealNameTransportRepository transport) {
    // A null return becomes a NullPointerException.
    return Preconditions.checkNotNullFromProvides(RealNameModule.INSTANCE.provideBillingRepository(transport));
  }
}
