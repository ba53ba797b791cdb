/*
 * Supplies the true map value for UpdateMemberViewModel's key: get boxes what provide forwards
 * from KeyModule.provide, and create always returns one shared instance.
 */
package com.miterix.feature.update.member;

import dagger.internal.Factory;

public final class UpdateMemberViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UpdateMemberViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UpdateMemberViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the JVM creates INSTANCE once, the first time create runs.
   */
  private static final class InstanceHolder {
    static final UpdateMemberViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UpdateMemberViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
