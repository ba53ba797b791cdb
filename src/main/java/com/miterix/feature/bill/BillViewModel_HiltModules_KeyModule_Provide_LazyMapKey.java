/*
 * Carries the class name string used as the lazy map key for BillViewModel.
 */
package com.miterix.feature.bill;

public final class BillViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static BillViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miterix.feature.bill.BillViewModel";
}
