/*
 * Supplies KeyModule's constant true as a Dagger factory. create() hands out one shared instance
 * held in a nested class, which is built on first access.
 */
package com.miterix.feature.qrcert;

import dagger.internal.Factory;

public final class QrCertViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // The primitive result is boxed to Boolean.
    return provide();
  }

  public static QrCertViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return QrCertViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final QrCertViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new QrCertViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
