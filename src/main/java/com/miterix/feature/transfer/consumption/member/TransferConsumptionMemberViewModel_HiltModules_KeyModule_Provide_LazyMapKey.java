package com.miterix.feature.transfer.consumption.member;

public final class TransferConsumptionMemberViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Same key string as the binds entry; both must name TransferConsumptionMemberViewModel exactly.
   */
  public static String lazyClassKeyName = "com.miterix.feature.transfer.consumption.member.TransferConsumptionMemberViewModel";

  // Keeps the view model type referenced for the lazy class key.
  static TransferConsumptionMemberViewModel keepFieldType;
}
