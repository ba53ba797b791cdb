package com.miterix.feature.shopping;

public final class ShoppingViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal ShoppingViewModel's fully qualified name; a rename needs this string updated.
   */
  public static String lazyClassKeyName = "com.miterix.feature.shopping.ShoppingViewModel";

  // Keeps the view model type referenced for the lazy class key.
  static ShoppingViewModel keepFieldType;
}
