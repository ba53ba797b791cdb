/*
 * Builds a NoCertSessionManager from two separately injected dependencies, an
 * AuditRealNameRepositorySelector and a NoCertSessionStore, by passing both to
 * NoCertModule.INSTANCE.provideNoCertSessionManager. The constructor only keeps the two providers,
 * and each get() resolves both again. So whether managers share one store depends on what the
 * store provider returns, for example the shared factory in
 * NoCertModule_ProvideNoCertSessionStoreFactory.
 */
package com.miterix.ui_base.di;

import com.miterix.data.audit.realname.AuditRealNameRepositorySelector;
import com.miterix.data.audit.realname.nocert.NoCertSessionManager;
import com.miterix.domain.audit.realname.nocert.NoCertSessionStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;
import dagger.internal.Provider;

public final class NoCertModule_ProvideNoCertSessionManagerFactory implements Factory<NoCertSessionManager> {
  private final Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider;

  private final Provider<NoCertSessionStore> sessionStoreProvider;

  private NoCertModule_ProvideNoCertSessionManagerFactory(
      Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider,
      Provider<NoCertSessionStore> sessionStoreProvider) {
    this.auditRealNameSelectorProvider = auditRealNameSelectorProvider;
    this.sessionStoreProvider = sessionStoreProvider;
  }

  @Override
  public NoCertSessionManager get() {
    // Java evaluates arguments left to right, so the selector provider runs before the store
    // provider; if the first throws, the second is never called.
    return provideNoCertSessionManager(auditRealNameSelectorProvider.get(), sessionStoreProvider.get());
  }

  public static NoCertModule_ProvideNoCertSessionManagerFactory create(
      Provider<AuditRealNameRepositorySelector> auditRealNameSelectorProvider,
      Provider<NoCertSessionStore> sessionStoreProvider) {
    return new NoCertModule_ProvideNoCertSessionManagerFactory(auditRealNameSelectorProvider, sessionStoreProvider);
  }

  public static NoCertSessionManager provideNoCertSessionManager(
      AuditRealNameRepositorySelector auditRealNameSelector, NoCertSessionStore sessionStore) {
    // Rejects a null module result with a NullPointerException.
    return Preconditions.checkNotNullFromProvides(NoCertModule.INSTANCE.provideNoCertSessionManager(auditRealNameSelector, sessionStore));
  }
}
