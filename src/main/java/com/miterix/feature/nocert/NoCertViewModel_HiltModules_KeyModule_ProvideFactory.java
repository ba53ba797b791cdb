/*
 * Supplies KeyModule's constant true as a Dagger factory. create() hands out one shared instance
 * held in a nested class, which is built on first access.
 */
package com.miterix.feature.nocert;

import dagger.internal.Factory;

public final class NoCertViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is boxed to Boolean.
    return provide();
  }

  public static NoCertViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NoCertViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final NoCertViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NoCertViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
