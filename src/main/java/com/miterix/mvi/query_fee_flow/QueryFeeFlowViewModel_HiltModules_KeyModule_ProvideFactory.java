/*
 * Supplies the KeyModule flag to Dagger as a Boolean by delegating to KeyModule.provide. create
 * always returns the same instance, kept in a nested holder class so that it is only built when
 * first requested.
 */
package com.miterix.mvi.query_fee_flow;

import dagger.internal.Factory;

public final class QueryFeeFlowViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static QueryFeeFlowViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return QueryFeeFlowViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    static final QueryFeeFlowViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new QueryFeeFlowViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
