/*
 * Provides the AuditRealNameRepository binding by passing an AuditRealNameRepositorySelector to
 * RealNameModule.INSTANCE.provideAuditRealNameRepository, which returns the repository to use. The
 * selector provider is resolved on every get(), and nothing is cached here. As a result, a fresh
 * selection can happen on each call, unless the selector or the module holds its own state.
 */
package com.miterix.ui_base.di;

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector;
import com.miterix.domain.audit.realname.repository.AuditRealNameRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class RealNameModule_ProvideAuditRealNameRepositoryFactory implements Factory<AuditRealNameRepository> {
  private final Provider<AuditRealNameRepositorySelector> selectorProvider;

  private RealNameModule_ProvideAuditRealNameRepositoryFactory(
      Provider<AuditRealNameRepositorySelector> selectorProvider) {
    this.selectorProvider = selectorProvider;
  }

  @Override
  public AuditRealNameRepository get() {
    // The selector is fetched first and the module then decides which repository to return; the
    // factory adds only the null check.
    return provideAuditRealNameRepository(selectorProvider.get());
  }

  public static RealNameModule_ProvideAuditRealNameRepositoryFactory create(
      Provider<AuditRealNameRepositorySelector> selectorProvider) {
    return new RealNameModule_ProvideAuditRealNameRepositoryFactory(selectorProvider);
  }

  public static AuditRealNameRepository provideAuditRealNameRepository(
      AuditRealNameRepositorySelector selector) {
    return Preconditions.checkNotNullFromProvides(RealNameModule.INSTANCE.provideAuditRealNameRepository(selector));
  }
}
