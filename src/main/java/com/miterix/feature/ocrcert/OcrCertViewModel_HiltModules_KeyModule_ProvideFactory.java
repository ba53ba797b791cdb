/*
 * Supplies KeyModule's constant true as a Dagger factory. create() hands out one shared instance
 * held in a nested class, which is built on first access.
 */
package com.miterix.feature.ocrcert;

import dagger.internal.Factory;

public final class OcrCertViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is boxed to Boolean.
    return provide();
  }

  public static OcrCertViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return OcrCertViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final OcrCertViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new OcrCertViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
