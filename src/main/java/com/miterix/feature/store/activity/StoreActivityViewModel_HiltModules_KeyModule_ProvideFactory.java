/*
 * Turns KeyModule.provide into a Boolean factory with no state, so get() always yields true.
 * create returns a single shared instance from a nested holder class that the JVM initialises the
 * first time it is used.
 */
package com.miterix.feature.store.activity;

import dagger.internal.Factory;

public final class StoreActivityViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StoreActivityViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StoreActivityViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final StoreActivityViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StoreActivityViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
