/*
 * Supplies a RealNameSessionStore from RealNameSessionModule.INSTANCE.provideRealNameSessionStore,
 * which takes no arguments. One stateless factory instance is shared by every create() call.
 */
package com.miterix.ui_base.di;

import com.miterix.feature.realname.session.RealNameSessionStore;

import dagger.internal.Factory;
import dagger.internal.Preconditions;

public final class RealNameSessionModule_ProvideRealNameSessionStoreFactory implements Factory<RealNameSessionStore> {
  @Override
  public RealNameSessionStore get() {
    // Calls the module on every get(), so a single shared store must come from the module or a
    // scope.
    return provideRealNameSessionStore();
  }

  public static RealNameSessionModule_ProvideRealNameSessionStoreFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static RealNameSessionStore provideRealNameSessionStore() {
    return Preconditions.checkNotNullFromProvides(RealNameSessionModule.INSTANCE.provideRealNameSessionStore());
  }

  /**
   * Initialised lazily on first access and safely across threads by the JVM.
   */
  private static final class InstanceHolder {
    static final RealNameSessionModule_ProvideRealNameSessionStoreFactory INSTANCE = new RealNameSessionModule_ProvideRealNameSessionStoreFactory();
  }
}
