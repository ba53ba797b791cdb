/*
 * Dagger factory for KeyModule's boolean entry. get() and provide() both return
 * KeyModule.provide(), which always yields true, and create() returns one shared factory held in a
 * lazily initialized holder.
 */
package com.miterix.feature.bill;

import dagger.internal.Factory;

public final class BillViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BillViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BillViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final BillViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BillViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
