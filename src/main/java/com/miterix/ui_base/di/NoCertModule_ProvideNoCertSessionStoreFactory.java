/*
 * Yields a NoCertSessionStore from the module's no-argument provideNoCertSessionStore. Because the
 * factory has no fields, create() always hands back the same holder instance.
 */
package com.miterix.ui_base.di;

import com.miterix.domain.audit.realname.nocert.NoCertSessionStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class NoCertModule_ProvideNoCertSessionStoreFactory implements Factory<NoCertSessionStore> {
  @Override
  public NoCertSessionStore get() {
    return provideNoCertSessionStore();
  }

  public static NoCertModule_ProvideNoCertSessionStoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static NoCertSessionStore provideNoCertSessionStore() {
    return Preconditions.checkNotNullFromProvides(NoCertModule.INSTANCE.provideNoCertSessionStore());
  }

  /**
   * The JVM initialises this class only on first use of INSTANCE, so the single factory is created
   * lazily and without explicit locking.
   */
  private static final class InstanceHolder {
    static final NoCertModule_ProvideNoCertSessionStoreFactory INSTANCE = new NoCertModule_ProvideNoCertSessionStoreFactory();
  }
}
