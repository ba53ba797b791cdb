/*
 * Exposes the result of RealNameModule.INSTANCE.provideRenZiXingAuditRealNameRepository as an
 * AuditRealNameRepository. Since there are no dependencies, the factory is stateless and create()
 * reuses one instance.
 */
package com.miterix.ui_base.di;

import com.miterix.domain.audit.realname.repository.AuditRealNameRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RealNameModule_ProvideRenZiXingAuditRealNameRepositoryFactory implements Factory<AuditRealNameRepository> {
  @Override
  public AuditRealNameRepository get() {
    return provideRenZiXingAuditRealNameRepository();
  }

  public static RealNameModule_ProvideRenZiXingAuditRealNameRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuditRealNameRepository provideRenZiXingAuditRealNameRepository() {
    return Preconditions.checkNotNullFromProvides(RealNameModule.INSTANCE.provideRenZiXingAuditRealNameRepository());
  }

  /**
   * Loaded only when INSTANCE is first read, so the factory is built once, lazily, under the JVM's
   * class-initialisation lock.
   */
  private static final class InstanceHolder {
    static final RealNameModule_ProvideRenZiXingAuditRealNameRepositoryFactory INSTANCE = new RealNameModule_ProvideRenZiXingAuditRealNameRepositoryFactory();
  }
}
