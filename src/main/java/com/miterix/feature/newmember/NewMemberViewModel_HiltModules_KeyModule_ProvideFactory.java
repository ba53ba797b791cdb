/*
 * Exposes the constant from NewMemberViewModel_HiltModules.KeyModule as a Dagger Factory of
 * Boolean. create always returns the single shared instance kept in InstanceHolder.
 */
package com.miterix.feature.newmember;

import dagger.internal.Factory;

public final class NewMemberViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxes the primitive returned by provide into a Boolean.
    return provide();
  }

  public static NewMemberViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NewMemberViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized the first time create runs, and JVM class initialization
   * guarantees that exactly one instance is built.
   */
  private static final class InstanceHolder {
    static final NewMemberViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NewMemberViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
