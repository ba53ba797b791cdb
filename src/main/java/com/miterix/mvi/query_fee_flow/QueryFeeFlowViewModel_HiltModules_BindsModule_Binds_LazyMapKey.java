/*
 * Holds the class name string used as the lazy map key for QueryFeeFlowViewModel.
 */
package com.miterix.mvi.query_fee_flow;

public final class QueryFeeFlowViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  public static String lazyClassKeyName = "com.miterix.mvi.query_fee_flow.QueryFeeFlowViewModel";

  static QueryFeeFlowViewModel keepFieldType;
}
