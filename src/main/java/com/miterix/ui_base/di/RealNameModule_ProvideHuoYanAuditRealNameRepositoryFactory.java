/*
 * Supplies an AuditRealNameRepository from the no-argument provideHuoYanAuditRealNameRepository on
 * RealNameModule.INSTANCE. With no fields to vary, create() returns one shared factory instead of
 * a new one.
 */
package com.miterix.ui_base.di;

import com.miterix.domain.audit.realname.repository.AuditRealNameRepository;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RealNameModule_ProvideHuoYanAuditRealNameRepositoryFactory implements Factory<AuditRealNameRepository> {
  @Override
  public AuditRealNameRepository get() {
    return provideHuoYanAuditRealNameRepository();
  }

  public static RealNameModule_ProvideHuoYanAuditRealNameRepositoryFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static AuditRealNameRepository provideHuoYanAuditRealNameRepository() {
    // checkNotNullFromProvides turns a null module result into a NullPointerException.
    return Preconditions.checkNotNullFromProvides(RealNameModule.INSTANCE.provideHuoYanAuditRealNameRepository());
  }

  private static final class InstanceHolder {
    static final RealNameModule_ProvideHuoYanAuditRealNameRepositoryFactory INSTANCE = new RealNameModule_ProvideHuoYanAuditRealNameRepositoryFactory();
  }
}
