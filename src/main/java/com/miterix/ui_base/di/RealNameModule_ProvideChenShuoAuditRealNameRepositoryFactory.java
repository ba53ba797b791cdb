/*
 * Returns the repository from RealNameModule.INSTANCE.provideChenShuoAuditRealNameRepository,
 * which takes no arguments. The factory holds no state, so a single lazily created instance serves
 * every create() call.
 */
package com.miterix.ui_base.di;

import com.miterix.domain.audit.realname.repository.AuditRealNameRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RealNameModule_ProvideChenShuoAuditRealNameRepositoryFactory implements Factory<AuditRealNameRepository> {
  @Override
  public AuditRealNameRepository get() {
    return provideChenShuoAuditRealNameRepository();
  }

  public static RealNameModule_ProvideChenShuoAuditRealNameRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuditRealNameRepository provideChenShuoAuditRealNameRepository() {
    return Preconditions.checkNotNullFromProvides(RealNameModule.INSTANCE.provideChenShuoAuditRealNameRepository());
  }

  /**
   * The holder idiom defers construction until create() first touches INSTANCE and relies on class
   * initialisation for thread safety.
   */
  private static final class InstanceHolder {
    static final RealNameModule_ProvideChenShuoAuditRealNameRepositoryFactory INSTANCE = new RealNameModule_ProvideChenShuoAuditRealNameRepositoryFactory();
  }
}
