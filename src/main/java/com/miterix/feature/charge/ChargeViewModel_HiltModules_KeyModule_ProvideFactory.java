/*
 * Dagger factory for KeyModule's boolean entry. get() and provide() both return
 * KeyModule.provide(), which always yields true, and create() returns one shared factory kept in a
 * lazily initialized holder.
 */
package com.miterix.feature.charge;

import dagger.internal.Factory;

public final class ChargeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ChargeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ChargeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ChargeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ChargeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
