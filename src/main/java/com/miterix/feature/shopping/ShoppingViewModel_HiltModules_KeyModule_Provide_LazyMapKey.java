package com.miterix.feature.shopping;

public final class ShoppingViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Same key string as the binds entry; both must name ShoppingViewModel exactly.
   */
  public static String lazyClassKeyName = "com.miterix.feature.shopping.ShoppingViewModel";

  // Keeps the view model type referenced for the lazy class key.
  static ShoppingViewModel keepFieldType;
}
