/*
 * Presents KeyModule.provide as a Boolean factory that holds no state, so get() returns true on
 * every call. create hands out one shared instance stored in a nested holder class, and the JVM
 * creates that instance once, when the holder is first used.
 */
package com.miterix.feature.transfer.consumption.member;

import dagger.internal.Factory;

public final class TransferConsumptionMemberViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static TransferConsumptionMemberViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return TransferConsumptionMemberViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final TransferConsumptionMemberViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new TransferConsumptionMemberViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
