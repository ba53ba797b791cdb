package com.miterix.feature.transfer.consumption.member;

public final class TransferConsumptionMemberViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal TransferConsumptionMemberViewModel's fully qualified name; a rename needs this
   * string updated.
   */
  public static String lazyClassKeyName = "com.miterix.feature.transfer.consumption.member.TransferConsumptionMemberViewModel";

  // Keeps the view model type referenced for the lazy class key.
  static TransferConsumptionMemberViewModel keepFieldType;
}
