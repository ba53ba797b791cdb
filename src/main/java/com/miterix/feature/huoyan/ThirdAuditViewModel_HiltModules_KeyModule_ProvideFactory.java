/*
 * Serves the KeyModule's constant flag through Dagger's Factory interface. The get method calls
 * the static provide, which delegates to KeyModule.provide, so every call yields true.
 */
package com.miterix.feature.huoyan;

import dagger.internal.Factory;

public final class ThirdAuditViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Returns the one shared instance from InstanceHolder. The factory carries no state, so every
   * caller can use the same object.
   */
  public static ThirdAuditViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ThirdAuditViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class delays building INSTANCE until create first reads it. Java class
   * initialization runs that construction once.
   */
  private static final class InstanceHolder {
    static final ThirdAuditViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ThirdAuditViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
