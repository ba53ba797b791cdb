/*
 * Exposes the constant from MemberViewModel_HiltModules.KeyModule as a Dagger Factory of Boolean.
 * create always returns the one shared instance held in InstanceHolder.
 */
package com.miterix.feature.member;

import dagger.internal.Factory;

public final class MemberViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive result of provide into a Boolean.
    return provide();
  }

  public static MemberViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemberViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is first initialized when create runs, and JVM class initialization ensures
   * that exactly one instance is built.
   */
  private static final class InstanceHolder {
    static final MemberViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemberViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
