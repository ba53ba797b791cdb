/*
 * Supplies the true map value for WriteOffCardViewModel's key: get boxes what provide forwards
 * from KeyModule.provide, and create always returns one shared instance.
 */
package com.miterix.feature.writeoff.card;

import dagger.internal.Factory;

public final class WriteOffCardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static WriteOffCardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return WriteOffCardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM creates INSTANCE once, the first time create runs.
   */
  private static final class InstanceHolder {
    static final WriteOffCardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new WriteOffCardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
