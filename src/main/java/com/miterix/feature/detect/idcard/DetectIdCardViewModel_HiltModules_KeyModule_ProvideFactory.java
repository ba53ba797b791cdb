/*
 * Exposes the KeyModule's constant flag through Dagger's Factory interface. The get method calls
 * the static provide, which delegates to KeyModule.provide, so every call returns true.
 */
package com.miterix.feature.detect.idcard;

import dagger.internal.Factory;

public final class DetectIdCardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns the single shared instance from InstanceHolder. The factory holds no state, so one
   * object serves every caller.
   */
  public static DetectIdCardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DetectIdCardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The nested holder defers creating INSTANCE until create first reads it. Java class
   * initialization also ensures that creation happens only once.
   */
  private static final class InstanceHolder {
    static final DetectIdCardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DetectIdCardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
