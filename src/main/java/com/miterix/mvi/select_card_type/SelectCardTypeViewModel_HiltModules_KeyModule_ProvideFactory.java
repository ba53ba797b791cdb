/*
 * Supplies the KeyModule flag to Dagger as a Boolean by delegating to KeyModule.provide. create
 * always hands back the same instance, kept in a nested holder class so that it is built only when
 * first requested.
 */
package com.miterix.mvi.select_card_type;

import dagger.internal.Factory;

public final class SelectCardTypeViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SelectCardTypeViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SelectCardTypeViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final SelectCardTypeViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelectCardTypeViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
