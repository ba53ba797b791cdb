/*
 * Supplies the KeyModule flag to Dagger as a Boolean by delegating to KeyModule.provide. create
 * always returns one shared instance, held in a nested class so that it is built on first use.
 */
package com.miterix.mvi.member;

import dagger.internal.Factory;

public final class MemberViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MemberViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MemberViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final MemberViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MemberViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
