/*
 * Carries the class name string used as the lazy map key for ChargeViewModel.
 */
package com.miterix.feature.charge;

public final class ChargeViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  static ChargeViewModel keepFieldType;

  public static String lazyClassKeyName = "com.miterix.feature.charge.ChargeViewModel";
}
