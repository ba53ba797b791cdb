/*
 * Wraps an AuditRealNameRepository into an AuditRealNameTransportRepository via
 * RealNameModule.INSTANCE.provideAuditRealNameTransportRepository. The input is whichever
 * AuditRealNameRepository binding the component supplies through repoProvider. Each get() resolves
 * that provider again before delegating, and no result is kept here.
 */
package com.miterix.ui_base.di;

import com.miterix.domain.audit.realname.repository.AuditRealNameRepository;
import com.miterix.domain.audit.realname.repository.AuditRealNameTransportRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RealNameModule_ProvideAuditRealNameTransportRepositoryFactory implements Factory<AuditRealNameTransportRepository> {
  /**
   * Held as a Provider, so the underlying repository is not obtained until get() is called.
   */
  private final Provider<AuditRealNameRepository> repoProvider;

  private RealNameModule_ProvideAuditRealNameTransportRepositoryFactory(
      Provider<AuditRealNameRepository> repoProvider) {
    this.repoProvider = repoProvider;
  }

  @Override
  public AuditRealNameTransportRepository get() {
    return provideAuditRealNameTransportRepository(repoProvider.get());
  }

  public static RealNameModule_ProvideAuditRealNameTransportRepositoryFactory create(
      Provider<AuditRealNameRepository> repoProvider) {
    return new RealNameModule_ProvideAuditRealNameTransportRepositoryFactory(repoProvider);
  }

  public static AuditRealNameTransportRepository provideAuditRealNameTransportRepository(
      AuditRealNameRepository repo) {
    // If the module returns null, checkNotNullFromProvides throws a NullPointerException here.
    return Preconditions.checkNotNullFromProvides(RealNameModule.INSTANCE.provideAuditRealNameTransportRepository(repo));
  }
}
