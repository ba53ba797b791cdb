package com.miterix.feature.store.activity;

public final class StoreActivityViewModel_HiltModules_KeyModule_Provide_LazyMapKey {
  /**
   * Same key string as the binds entry; both must name StoreActivityViewModel exactly.
   */
  public static String lazyClassKeyName = "com.miterix.feature.store.activity.StoreActivityViewModel";

  // Keeps the view model type referenced for the lazy class key.
  static StoreActivityViewModel keepFieldType;
}
