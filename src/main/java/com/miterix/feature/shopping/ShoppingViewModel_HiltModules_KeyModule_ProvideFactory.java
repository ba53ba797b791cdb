/*
 * Wraps KeyModule.provide as a stateless Boolean factory whose get() always returns true. create
 * returns one shared instance held in a nested class, which the JVM initialises on its first use.
 */
package com.miterix.feature.shopping;

import dagger.internal.Factory;

public final class ShoppingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ShoppingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ShoppingViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final ShoppingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ShoppingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
