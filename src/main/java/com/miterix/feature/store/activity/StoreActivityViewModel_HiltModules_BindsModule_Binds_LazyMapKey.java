package com.miterix.feature.store.activity;

public final class StoreActivityViewModel_HiltModules_BindsModule_Binds_LazyMapKey {
  /**
   * Must equal StoreActivityViewModel's fully qualified name; a rename needs this string updated.
   */
  public static String lazyClassKeyName = "com.miterix.feature.store.activity.StoreActivityViewModel";

  // Keeps the view model type referenced for the lazy class key.
  static StoreActivityViewModel keepFieldType;
}
