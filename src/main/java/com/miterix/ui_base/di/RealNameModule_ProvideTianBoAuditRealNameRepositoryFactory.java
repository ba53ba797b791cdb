/*
 * Delegates to the argument-free provideTianBoAuditRealNameRepository on RealNameModule.INSTANCE.
 * The factory is stateless, so create() always returns the same holder-built instance.
 */
package com.miterix.ui_base.di;

import com.miterix.domain.audit.realname.repository.AuditRealNameRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RealNameModule_ProvideTianBoAuditRealNameRepositoryFactory implements Factory<AuditRealNameRepository> {
  @Override
  public AuditRealNameRepository get() {
    return provideTianBoAuditRealNameRepository();
  }

  public static RealNameModule_ProvideTianBoAuditRealNameRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuditRealNameRepository provideTianBoAuditRealNameRepository() {
    // A null module result is rejected with a NullPointerException instead of being passed on.
    return Preconditions.checkNotNullFromProvides(RealNameModule.INSTANCE.provideTianBoAuditRealNameRepository());
  }

  private static final class InstanceHolder {
    static final RealNameModule_ProvideTianBoAuditRealNameRepositoryFactory INSTANCE = new RealNameModule_ProvideTianBoAuditRealNameRepositoryFactory();
  }
}
